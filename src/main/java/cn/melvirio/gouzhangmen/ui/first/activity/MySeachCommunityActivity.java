/*
 * Community search screen. initData first fills fl_fragment with the recommended-communities
 * fragment. The first keyboard search swaps it for MySeachCommunityFragment1, built with the
 * keyword. Later searches reuse that fragment through refreshByKey instead of replacing it again,
 * so one result view stays in place. A result from the create-community screen (request code 300)
 * is passed on with setResult to whatever opened this screen.
 */
package cn.melvirio.gouzhangmen.ui.first.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.first.fragment.MySeachCommunityFragment;
import cn.melvirio.gouzhangmen.ui.first.fragment.MySeachCommunityFragment1;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

/**
 * 我的社区--搜索
 * 未搜索时显示推荐社区，搜索后显示按关键字和区域找到的社区。加入或退出社区后，
 * 两个碎片都会把结果setResult给本页；创建社区成功后本页也setResult，返回我的社区时由它刷新。
 */
public class MySeachCommunityActivity extends ZmActivity implements TextView.OnEditorActionListener,
		View.OnClickListener {

	private EditText et_seach_community;

	/**
	 * Created lazily on the first non-empty search and null until then, which is how
	 * onEditorAction tells the first search from later ones.
	 */
	private MySeachCommunityFragment1 fragment1;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("搜索社区").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_seach_community);
	}

	@Override
	public void initView() {
		et_seach_community = (EditText) findViewById(R.id.et_seach_community);
		et_seach_community.setOnEditorActionListener(this);
		findViewById(R.id.tv_creat_community).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_creat_community:// 创建社区
			startActivityForResult(new Intent(mActivity, CreateCommunityActivity.class), 300);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries data is forwarded, so a cancelled creation leaves this
		// screen's result as it was.
		if (requestCode == 300 && resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, data);
		}
	}

	@Override
	public void initData() {
		// 推荐社区
		mFragmentManager.beginTransaction().replace(R.id.fl_fragment, new MySeachCommunityFragment()).commit();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action is handled here; returning false for any other action
		// lets the default handling run.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String key = AtyUtils.getText(v);
			// AtyUtils.getText trims, so a keyword made only of spaces counts as empty and shows a
			// prompt instead of starting a search.
			if (TextUtils.isEmpty(key)) {
				AtyUtils.showShort(mActivity, "请输入社区名称", false);
			} else {
				hideSoftKeyboard();
				if (fragment1 == null) {
					fragment1 = new MySeachCommunityFragment1(key);
					mFragmentManager.beginTransaction().replace(R.id.fl_fragment, fragment1).commit();
				} else {
					fragment1.refreshByKey(key);
				}
			}
			return true;
		}
		return false;
	}
}
