/*
 * Bottom input bar for typing a text reply. The send button or the keyboard's send action checks
 * the text, hands it to AddTalkBackListener and closes the bar. Closing by any route clears the
 * field, so the next opening starts empty. The bar builds its own undimmed window instead of using
 * the shared dialog helper, and offers helpers to focus the field and raise the soft keyboard.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

public class TalkBackDialog extends BaseDialog implements OnEditorActionListener, OnDismissListener {

	private EditText et_dynamic_comments_add;
	private TextView tv_dynamic_comments_send;
	protected InputMethodManager mInputMethodManager = null;

	public TalkBackDialog(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dynamic_comments_send:// 回复文字
			if (AtyUtils.isTextEmpty(et_dynamic_comments_add)) {
				// Empty input only shows a toast. With no listener set, nothing happens and the
				// bar stays open.
				AtyUtils.showShort(context, "请输入文字信息", false);
			} else {
				if (listener != null) {
					listener.addTalkBack(AtyUtils.getText(et_dynamic_comments_add));
					dismissDialog();
				}
			}
			break;
		}
	}

	private AddTalkBackListener listener;

	public void setAddTalkBackListener(AddTalkBackListener listener) {
		this.listener = listener;
	}

	public interface AddTalkBackListener {
		void addTalkBack(String content);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.pop_dynamic_comments, null);

		et_dynamic_comments_add = (EditText) view.findViewById(R.id.et_dynamic_comments_add);
		et_dynamic_comments_add.setOnEditorActionListener(this);

		tv_dynamic_comments_send = (TextView) view.findViewById(R.id.tv_dynamic_comments_send);
		tv_dynamic_comments_send.setOnClickListener(this);

		// dimAmount 0 leaves the screen behind the bar undimmed, and the WRAP_CONTENT height keeps
		// the window only as tall as the input row.
		Dialog dialog = new Dialog(context, R.style.SimpleDialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.dimAmount = 0f;
		window.setAttributes(wl);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
		dialog.setOnDismissListener(this);
		return dialog;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.et_dynamic_comments_add:
			if (actionId == EditorInfo.IME_ACTION_SEND) {// 软键盘或手机自带键盘发送监听
				// Routing through onClick gives the keyboard send action the same empty check and
				// listener call as the button; returning true consumes the action.
				onClick(tv_dynamic_comments_send);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// dismissDialog after a successful send also reaches here, so the sent text is cleared.
		et_dynamic_comments_add.setText("");
	}

	/**
	 * 关闭或开启软件盘
	 */
	public void showDialogs() {
		// Toggles only when mInputMethodManager has been assigned; the field starts null.
		if (mInputMethodManager != null) {
			mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 打开输入法键盘
	 */
	public void showKeyboard() {
		// The field is null until initDialog has inflated the layout. Focus is requested before
		// showSoftInput because the keyboard is shown for the focused view.
		if (et_dynamic_comments_add != null) {
			et_dynamic_comments_add.setFocusable(true);
			et_dynamic_comments_add.setFocusableInTouchMode(true);
			et_dynamic_comments_add.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) et_dynamic_comments_add.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_dynamic_comments_add, 0);
		}
	}

}
