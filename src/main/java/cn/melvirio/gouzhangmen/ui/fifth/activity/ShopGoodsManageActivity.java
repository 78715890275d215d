/*
 * Hosts two ShopGoodsListFragment tabs, built with 0 and 1, in one container and switched by two
 * radio buttons. The checked button sets index through setGoodsSelection. The title bar's add menu
 * reads index to start AddShopGoodsActivity from the tab on screen with request code 1, so the
 * result goes back to that fragment. initData checks the first button, which creates tab one;
 * until then index is 0 and the menu does nothing.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.ShopGoodsListFragment;

public class ShopGoodsManageActivity extends ZmActivity implements CompoundButton.OnCheckedChangeListener {

	private ShopGoodsListFragment fragment1, fragment2;

	private RadioButton btn_goods_type1, btn_goods_type2;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("商品管理")
				.setMenuImage(R.drawable.icon_menu_add).setMenuListener(new BaseTitlebar.OnClickMenuListener() {

					@Override
					public void onClickMenu(View v) {
						switch (index) {
						case 1:
							// fragment1 is non-null whenever index is 1, because setGoodsSelection
							// sets both in the same call.
							fragment1.startActivityForResult(new Intent(mActivity, AddShopGoodsActivity.class), 1);
							break;
						case 2:
							fragment2.startActivityForResult(new Intent(mActivity, AddShopGoodsActivity.class), 1);
							break;
						}
					}
				}).create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_shop_goods_manage);
	}

	@Override
	public void initView() {
		btn_goods_type1 = (RadioButton) findViewById(R.id.btn_goods_type1);
		btn_goods_type2 = (RadioButton) findViewById(R.id.btn_goods_type2);
		btn_goods_type1.setOnCheckedChangeListener(this);
		btn_goods_type2.setOnCheckedChangeListener(this);
	}

	@Override
	public void initData() {
		// This fires onCheckedChanged, which is what creates and shows the first tab.
		btn_goods_type1.setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switching radio buttons also fires this for the button being unchecked; only the newly
		// checked one acts.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.btn_goods_type1:
				setGoodsSelection(1);
				break;
			case R.id.btn_goods_type2:
				setGoodsSelection(2);
				break;
			}
		}
	}

	private int index;

	/**
	 * Hides whichever tabs exist, then adds the chosen one on first use, or shows it and calls
	 * onRefresh on later visits, so going back to a tab reloads it.
	 */
	private void setGoodsSelection(int index) {
		this.index = index;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// After the activity is recreated the fragment manager has already restored the tabs.
		if (fragment1 == null)
			fragment1 = (ShopGoodsListFragment) fm.findFragmentByTag("goods_tab1");
		if (fragment2 == null)
			fragment2 = (ShopGoodsListFragment) fm.findFragmentByTag("goods_tab2");
		hideFragments(transaction);
		switch (index) {
		case 1:
			if (fragment1 == null) {
				fragment1 = new ShopGoodsListFragment(0);
				transaction.add(R.id.fl_fragment, fragment1, "goods_tab1");
			} else {
				transaction.show(fragment1);
				fragment1.onRefresh();
			}
			break;
		case 2:
			if (fragment2 == null) {
				fragment2 = new ShopGoodsListFragment(1);
				transaction.add(R.id.fl_fragment, fragment2, "goods_tab2");
			} else {
				transaction.show(fragment2);
				fragment2.onRefresh();
			}
			break;
		}
		// commitAllowingStateLoss does not throw if called after the activity state was saved, but
		// then the change may be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * A tab not yet created is skipped, so only fragments already added get hidden.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (transaction != null) {
			if (fragment1 != null)
				transaction.hide(fragment1);
			if (fragment2 != null)
				transaction.hide(fragment2);
		}
	}
}
