/*
 * Lets the user pick a sex with two radio buttons; checking one reports "男" or "女" to the
 * registered listener and closes the dialog.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import cn.melvirio.gouzhangmen.R;

/**
 * 选择性别Dialog
 */
public class UserSexDialog extends BaseDialog implements OnCheckedChangeListener {

	private RadioButton rb_dialog_man;
	private RadioButton rb_dialog_woman;

	public UserSexDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_user_sex, null);
		rb_dialog_man = (RadioButton) view.findViewById(R.id.rb_dialog_man);
		rb_dialog_man.setOnCheckedChangeListener(this);
		rb_dialog_woman = (RadioButton) view.findViewById(R.id.rb_dialog_woman);
		rb_dialog_woman.setOnCheckedChangeListener(this);
		return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_Toast);
	}

	/**
	 * Selection is handled through onCheckedChanged, so plain clicks do nothing here.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are skipped, so only the newly selected button reports a value.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_dialog_man:// 男
				if (listener != null) {
					listener.getUserSex("男");
				}
				break;
			case R.id.rb_dialog_woman:// 女
				if (listener != null) {
					listener.getUserSex("女");
				}
				break;
			}
			// Dismisses even when no listener is set, in which case the choice is simply not
			// reported.
			dismissDialog();
		}
	}

	// 回调接口
	public interface OnUserSexListener {
		public void getUserSex(String sex);
	}

	/**
	 * May be null until setOnUserSexListener is called.
	 */
	private OnUserSexListener listener;

	public void setOnUserSexListener(OnUserSexListener listener) {
		this.listener = listener;
	}
}
