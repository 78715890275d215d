/*
 * Shows one of three saved-item list fragments in a single container, switched by three radio
 * buttons. Checking a button calls setCollectSelection, which hides every fragment created so far
 * and then either adds the chosen one or shows it again and calls its onRefresh, all in one
 * transaction. The fragments are built only on first selection and kept in fields, so later
 * switches reuse the same instances. initData checks the first button, which opens the first list
 * through the same listener path.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.CollectGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.CollectShopListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.CollectTieZiListFragment;

public class UserCollectActivity extends ZmActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Number of the last selected tab, 1 to 3, matching the cases in setCollectSelection.
	 */
	private int index;
	/**
	 * Each fragment field stays null until its tab is first chosen. Its null state is what tells
	 * setCollectSelection whether to add or to show.
	 */
	private CollectGoodsListFragment fragment1;
	private CollectShopListFragment fragment2;
	private CollectTieZiListFragment fragment3;

	private RadioButton btn_collect_goods;
	private RadioButton btn_collect_shop;
	private RadioButton btn_collect_tiezi;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_collect);
	}

	@Override
	public void initView() {
		btn_collect_goods = (RadioButton) findViewById(R.id.btn_collect_goods);
		btn_collect_shop = (RadioButton) findViewById(R.id.btn_collect_shop);
		btn_collect_tiezi = (RadioButton) findViewById(R.id.btn_collect_tiezi);

		btn_collect_goods.setOnCheckedChangeListener(this);
		btn_collect_shop.setOnCheckedChangeListener(this);
		btn_collect_tiezi.setOnCheckedChangeListener(this);
	}

	@Override
	public void initData() {
		// Relies on initView having set the listener already, so this check runs onCheckedChanged
		// and shows fragment1.
		btn_collect_goods.setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button also calls this listener with isChecked false. The guard keeps each
		// switch to one transaction, made for the newly checked button.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.btn_collect_goods:
				setCollectSelection(1);
				break;
			case R.id.btn_collect_shop:
				setCollectSelection(2);
				break;
			case R.id.btn_collect_tiezi:
				setCollectSelection(3);
				break;
			}
		}
	}

	private void setCollectSelection(int index) {
		this.index = index;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Hiding all first means the shared container shows only the chosen fragment. For example,
		// picking shop after goods hides fragment1, then creates and adds fragment2 because it is
		// still null.
		hideFragments(transaction);// 先隐藏所有fragment
		switch (index) {
		case 1:
			// On first selection the fragment is added, which also makes it visible. On a later
			// selection the kept instance is shown and its onRefresh is called.
			if (fragment1 == null) {
				fragment1 = new CollectGoodsListFragment();
				transaction.add(R.id.fl_fragment, fragment1);
			} else {
				transaction.show(fragment1);
				fragment1.onRefresh();
			}
			break;
		case 2:
			if (fragment2 == null) {
				fragment2 = new CollectShopListFragment();
				transaction.add(R.id.fl_fragment, fragment2);
			} else {
				transaction.show(fragment2);
				fragment2.onRefresh();
			}
			break;
		case 3:
			if (fragment3 == null) {
				fragment3 = new CollectTieZiListFragment();
				transaction.add(R.id.fl_fragment, fragment3);
			} else {
				transaction.show(fragment3);
				fragment3.onRefresh();
			}
			break;
		}
		// commitAllowingStateLoss lets the switch go through even after the activity has saved its
		// state, but that change can be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * A null transaction is ignored, and fragments not yet created are skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (transaction != null) {
			if (fragment1 != null) {
				transaction.hide(fragment1);
			}
			if (fragment2 != null) {
				transaction.hide(fragment2);
			}
			if (fragment3 != null) {
				transaction.hide(fragment3);
			}
		}
	}
}
