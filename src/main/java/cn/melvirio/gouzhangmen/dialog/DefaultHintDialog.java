/*
 * A confirm/cancel dialog. initDialog finds the four text views; showHintDialog sets their texts
 * and the listener, then shows the dialog. The shorter overloads fill in defaults and call the
 * five-argument form.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.listener.HintDialogListener;

/**
 * 默认提示框：标题、提示信息、取消和确定按钮，按钮点击后关闭并回调 HintDialogListener。
 */
public class DefaultHintDialog extends BaseDialog {

	/**
	 * These fields are assigned in initDialog, which runs from the super constructor, so they must
	 * not be given initializers.
	 */
	private TextView tv_hint_title;
	private TextView tv_hint_message;
	private TextView tv_hint_cancel;
	private TextView tv_hint_confirm;
	private HintDialogListener listener;

	public DefaultHintDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_default_hint, null);
		tv_hint_title = (TextView) view.findViewById(R.id.tv_hint_title);
		tv_hint_message = (TextView) view.findViewById(R.id.tv_hint_message);
		tv_hint_cancel = (TextView) view.findViewById(R.id.tv_hint_cancel);
		tv_hint_cancel.setOnClickListener(this);
		tv_hint_confirm = (TextView) view.findViewById(R.id.tv_hint_confirm);
		tv_hint_confirm.setOnClickListener(this);
		return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_Toast);
	}

	@Override
	public void onClick(View v) {
		// The dialog is closed before the callback, so a listener may open it again with new text.
		dismissDialog();
		switch (v.getId()) {
		case R.id.tv_hint_cancel:
			if (listener != null) {
				listener.clickCancelButton();
			}
			break;
		case R.id.tv_hint_confirm:
			if (listener != null) {
				listener.clickConfirmButton();
			}
			break;
		}
	}

	/**
	 * 标题“提示”，按钮“取消”“确定”
	 */
	public void showHintDialog(String message, HintDialogListener listener) {
		// For example, showHintDialog("Delete?", l) shows the title "提示", the buttons "取消" and
		// "确定", and the message "Delete?".
		showHintDialog("提示", message, listener);
	}

	/**
	 * 按钮“取消”“确定”
	 */
	public void showHintDialog(String title, String message, HintDialogListener listener) {
		showHintDialog("取消", "确定", title, message, listener);
	}

	public void showHintDialog(String cancel, String confirm, String title, String message,
			HintDialogListener listener) {
		// Each show replaces the listener; a null listener means the buttons only close the
		// dialog.
		this.listener = listener;
		tv_hint_cancel.setText(cancel);
		tv_hint_confirm.setText(confirm);
		tv_hint_title.setText(title);
		tv_hint_message.setText(message);
		showDialog();
	}
}
