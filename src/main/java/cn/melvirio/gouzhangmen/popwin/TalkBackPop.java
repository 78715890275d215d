/*
 * Provides a reply entry bar with a text field and a send label, built with width -1 and a height
 * of 48dp. Tapping send and pressing the keyboard's send action both go through onClick. Empty
 * text triggers a toast; otherwise the text goes to the listener given through
 * setAddTalkBackListener and the window dismisses. The dismiss listener empties the field so the
 * next opening starts blank.
 */
package cn.melvirio.gouzhangmen.popwin;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

/***
 * 编辑回复PopupWindow
 * 
 */
public class TalkBackPop extends BasePopWin implements TextView.OnEditorActionListener {

	public TalkBackPop(Context context) {
		super(context);
	}

	private EditText et_dynamic_comments_add;
	private TextView tv_dynamic_comments_send;
	private AddTalkBackListener listener;

	@Override
	public PopupWindow initPop(Context context) {
		View view = View.inflate(context, R.layout.pop_dynamic_comments, null);
		et_dynamic_comments_add = (EditText) view.findViewById(R.id.et_dynamic_comments_add);
		et_dynamic_comments_add.setOnEditorActionListener(this);
		tv_dynamic_comments_send = (TextView) view.findViewById(R.id.tv_dynamic_comments_send);
		tv_dynamic_comments_send.setOnClickListener(this);
		PopupWindow pop = initPop(view, -1, AtyUtils.dip2px(context, 48));
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clearing on dismiss stops text from an abandoned reply from reappearing next
				// time.
				et_dynamic_comments_add.setText(null);
			}
		});
		return pop;
	}


	public void setAddTalkBackListener(AddTalkBackListener listener){
		this.listener = listener;
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dynamic_comments_send:// 发布
			// Empty text shows a toast and leaves the window open; with no listener, non-empty
			// text is ignored and the window also stays open.
			if (AtyUtils.isTextEmpty(et_dynamic_comments_add)) {
				AtyUtils.showShort(context, "请输入文字信息", false);
			}else if(listener != null){
				listener.addTalkBack(AtyUtils.getText(et_dynamic_comments_add));
				dismissPop();
			}
			break;
		}
	}

	public interface AddTalkBackListener {
		/***
		 * 添加回复
		 * 
		 * @param txt
		 */
		public void addTalkBack(String txt);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		if (v.getId() == R.id.et_dynamic_comments_add) {
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				// Sending from the keyboard reuses onClick with the send label, so both paths
				// share the empty check, and returning true consumes the action.
				onClick(tv_dynamic_comments_send);
				return true;
			}
		}
		return result;
	}
}
