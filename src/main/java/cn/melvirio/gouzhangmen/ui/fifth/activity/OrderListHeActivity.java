/*
 * Shows two order lists, 我参与的 and 我发起的, on the same two-button layout as the other two-option
 * order screen, with the buttons relabelled. Each list is a HeOrderListFragment that is added to
 * fl_fragment the first time its button is checked and afterwards only hidden or shown, so
 * switching keeps both fragments alive. initData checks the left button, which adds the first
 * list. The release link opens MyFragmentActivity with type 20.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.HeOrderListFragment;

public class OrderListHeActivity extends ZmActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	private RadioButton btn_er_left, btn_er_right;
	private TextView tv_my_release;
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_order_list_er);
	}

	@Override
	public void initView() {
		btn_er_left = (RadioButton) findViewById(R.id.btn_er_left);
		btn_er_right = (RadioButton) findViewById(R.id.btn_er_right);
		tv_my_release = (TextView) findViewById(R.id.tv_my_release);
		btn_er_left.setText("我参与的");
		btn_er_right.setText("我发起的");
		btn_er_left.setOnCheckedChangeListener(this);
		btn_er_right.setOnCheckedChangeListener(this);
		tv_my_release.setOnClickListener(this);
	}

	@Override
	public void initData() {
		btn_er_left.setChecked(true);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.btn_er_left:
				// The selection numbers 1 and 2 map to fragment arguments 0 and 1: the left button
				// gives HeOrderListFragment(0) and the right button gives HeOrderListFragment(1).
				setOrderSelection(1);
				break;
			case R.id.btn_er_right:
				setOrderSelection(2);
				break;
			}
		}
	}

	private int index;
	private HeOrderListFragment fragment1, fragment2;

	private void setOrderSelection(int index) {
		this.index = index;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Every existing fragment is hidden in the same transaction before the chosen one is added
		// or shown, so only one list is visible after the commit.
		hideFragments(transaction);
		switch (index) {
		case 1:
			if (fragment1 == null) {
				fragment1 = new HeOrderListFragment(0);
				transaction.add(R.id.fl_fragment, fragment1);
			} else {
				transaction.show(fragment1);
			}
			break;
		case 2:
			if (fragment2 == null) {
				fragment2 = new HeOrderListFragment(1);
				transaction.add(R.id.fl_fragment, fragment2);
			} else {
				transaction.show(fragment2);
			}
			break;
		}
		// commitAllowingStateLoss lets the commit go through even after the activity state has
		// been saved, in which case this change can be lost when the state is restored.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (transaction != null) {
			if (fragment1 != null) {
				transaction.hide(fragment1);
			}
			if (fragment2 != null) {
				transaction.hide(fragment2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_my_release:
			startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 20));
			break;
		}
	}
}
