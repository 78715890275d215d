/*
 * Shows the shop account detail screen by hosting a single fragment. initContent sets a layout
 * that holds the container fl_fragment, and initData then puts a new UserShopAccountInfoFragment
 * into it, so the listing itself comes from that fragment.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.os.Bundle;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.UserShopAccountInfoFragment;

/**
 * 店铺账户明细：全部日期的记录（店铺账户页只显示近30天）
 */
public class UserShopAccountInfoActivity extends ZmActivity {

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("账户明细").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_my_fragment);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
		// Using replace rather than add leaves only one fragment in the container.
		mFragmentManager.beginTransaction().replace(R.id.fl_fragment, new UserShopAccountInfoFragment()).commit();
	}
}
