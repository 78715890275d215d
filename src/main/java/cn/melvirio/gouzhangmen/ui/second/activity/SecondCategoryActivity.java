/*
 * Shows the posts of one community. The MyCreateCommunity passed in the launching Intent supplies
 * the title-bar text and is handed to a SecondCategoryFragment that is placed in fl_fragment.
 * initIntent has to run before initTitlebar and initView, since both read t.
 */
package cn.melvirio.gouzhangmen.ui.second.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.second.fragment.SecondCategoryFragment;

/**
 * 
 * 社区列表
 */
public class SecondCategoryActivity extends ZmActivity{
	/**
	 * Read from the Intent's "t" extra. The title, the fragment's list query and its count query
	 * all read its fields, so the extra is required.
	 */
	private MyCreateCommunity t;
	private int index;
	private FrameLayout fl_fragment;
	private SecondCategoryFragment fragment;
	private TextView tv_search_number;
	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
		.setBackImage(R.drawable.back_white).setTitle(t.t_Name).create();
	}

	@Override
	public void initIntent(Intent intent) {
		index=intent.getIntExtra("index", 0);
		t=(MyCreateCommunity) intent.getSerializableExtra("t");
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.second_category_list);
	}

	@Override
	public void initView() {
		fl_fragment=(FrameLayout) findViewById(R.id.fl_fragment);
		fragment=new SecondCategoryFragment(t);
		tv_search_number=(TextView) findViewById(R.id.tv_search_number);
	}

	@Override
	public void initData() {
		mFragmentManager.beginTransaction()
		.replace(R.id.fl_fragment, fragment).commit();
	}

}
