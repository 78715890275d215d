/*
 * Search results screen. The keyword arrives in the Intent, is shown in the search box and is
 * passed to a SecondSeachCommunityFragment that lists matching posts. Pressing the keyboard's
 * search action with new text gives that text to the same fragment through refreshByKey rather
 * than replacing it. The back icon finishes the activity.
 */
package cn.melvirio.gouzhangmen.ui.second.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.ui.second.fragment.SecondSeachCommunityFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

/**
 * 
 * 搜索具体内容
 */
public class SecondSearchContentActivity extends ZmActivity implements View.OnClickListener{
	private ImageView iv_back;
	private EditText et_seach_content;
	private FrameLayout fl_fragment;
	private SecondSeachCommunityFragment fragment;
	/**
	 * Starts empty, but initIntent overwrites it with the extra, which is null when the Intent has
	 * no "searchcontent".
	 */
	private String key="";
	private TextView tv_search_number;

	@Override
	public void initIntent(Intent intent) {
		key=intent.getStringExtra("searchcontent");//搜索内容
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_search_content);
	}

	@Override
	public void initView() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		et_seach_content=(EditText) findViewById(R.id.et_seach_content);
		et_seach_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is handled; any other action returns false and stays
				// unconsumed.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					if (AtyUtils.isTextEmpty(et_seach_content)) {
						AtyUtils.showShort(mActivity, "请输入关键字", false);
						// Empty input keeps the current key and results, and the action is
						// reported as not handled.
						return false;
					}
					hideSoftKeyboard();
					key=AtyUtils.getText(et_seach_content);
					// fragment is assigned further down in initView, which completes before any
					// editor action can reach this listener.
					fragment.refreshByKey(key);
					return true;
				}
				return false;
			}
		});
		
		fl_fragment=(FrameLayout) findViewById(R.id.fl_fragment);
		// Built with the Intent's key so the first load uses it; later searches reuse this same
		// instance.
		fragment=new SecondSeachCommunityFragment(key);
		tv_search_number=(TextView) findViewById(R.id.tv_search_number);
	}

	@Override
	public void initData() {
		// Setting the box text does not trigger the search listener, which reacts only to editor
		// actions.
		et_seach_content.setText(key);//搜索内容
		
		mFragmentManager.beginTransaction()
		.replace(R.id.fl_fragment, fragment).commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
