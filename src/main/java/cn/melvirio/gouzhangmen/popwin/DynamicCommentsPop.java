/*
 * Builds a full-width popup, 48dp high, holding a text field and a send button for writing a
 * comment. Tapping send and the keyboard's send action both go through onClick. An empty field
 * gets a short message; otherwise the text goes to the registered AddDynamicCommentsListener and
 * the popup is dismissed. Every dismissal clears the field, so the next opening starts empty.
 */
package cn.melvirio.gouzhangmen.popwin;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

public class DynamicCommentsPop extends BasePopWin implements OnEditorActionListener {

	private EditText et_dynamic_comments_add;
	private TextView tv_dynamic_comments_send;

	private AddDynamicCommentsListener listener;

	public DynamicCommentsPop(Context context) {
		super(context);
	}

	public PopupWindow initPop(Context context) {
		View view = View.inflate(context, R.layout.pop_dynamic_comments, null);
		et_dynamic_comments_add = (EditText) view.findViewById(R.id.et_dynamic_comments_add);
		et_dynamic_comments_add.setOnEditorActionListener(this);
		tv_dynamic_comments_send = (TextView) view.findViewById(R.id.tv_dynamic_comments_send);
		tv_dynamic_comments_send.setOnClickListener(this);
		PopupWindow pop = initPop(view, LayoutParams.MATCH_PARENT, AtyUtils.dip2px(context, 48));
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// Each call replaces the mode set before it, so this adjust-resize value is the one the
		// popup keeps.
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				et_dynamic_comments_add.setText(null);
			}
		});
		return pop;
	}

	public void setAddDynamicCommentsListener(AddDynamicCommentsListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dynamic_comments_send:
			if (AtyUtils.isTextEmpty(et_dynamic_comments_add)) {
				AtyUtils.showShort(context, "请输入文字信息", false);
			} else {
				// With no listener registered, the text is kept and the popup stays open.
				if (listener != null) {
					listener.addDynamicComments(AtyUtils.getText(et_dynamic_comments_add));
					dismissPop();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.et_dynamic_comments_add:
			// Only the send action is consumed; any other action breaks out and returns false, so
			// the editor's default handling still runs.
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				onClick(tv_dynamic_comments_send);
				return true;
			}
			break;

		default:
			break;
		}
		return false;
	}

	public interface AddDynamicCommentsListener {

		void addDynamicComments(String content);
	}
}
