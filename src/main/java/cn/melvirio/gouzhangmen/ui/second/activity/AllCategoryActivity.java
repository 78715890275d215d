/*
 * Shows the full community list by placing an AllCategoryFragment in the fl_fragment container of
 * the second_category_list layout, under a title bar with a white back icon and the title 全部.
 */
package cn.melvirio.gouzhangmen.ui.second.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.second.fragment.AllCategoryFragment;

/**
 * 
 * 全部社区列表
 */
public class AllCategoryActivity extends ZmActivity {
	private FrameLayout fl_fragment;
	private AllCategoryFragment fragment;
	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
		.setBackImage(R.drawable.back_white).setTitle("全部").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.second_category_list);
	}

	@Override
	public void initView() {
		fl_fragment=(FrameLayout) findViewById(R.id.fl_fragment);
		
			// The fragment is created here but only attached in initData, so the transaction there
			// depends on initView having set this field first.
			fragment=new AllCategoryFragment();
		
	}

	@Override
	public void initData() {
		
			// replace, unlike add, drops whatever fragment already sits in fl_fragment, so the
			// container holds a single list.
			mFragmentManager.beginTransaction()
			.replace(R.id.fl_fragment, fragment).commit();
		
	}

}
