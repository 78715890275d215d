/*
 * Switches one order list between two views chosen by a left and a right radio button, and opens
 * another screen for the user's own releases. The first check, made in initData, creates a single
 * OrderListErFragment and places it in fl_fragment. Later checks tell that same fragment to reload
 * for the new type instead of replacing it.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListErFragment;

public class OrderListErActivity extends ZmActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private RadioButton btn_er_left, btn_er_right;
	private TextView tv_my_release;
	
	private int type;// 0左侧选项  1右侧选项
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_order_list_er);
	}

	@Override
	public void initView() {
		btn_er_left = (RadioButton) findViewById(R.id.btn_er_left);
		btn_er_right = (RadioButton) findViewById(R.id.btn_er_right);
		tv_my_release = (TextView) findViewById(R.id.tv_my_release);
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
		// Un-check events are ignored. type is set to 0 for left or 1 for right before the
		// fragment is created or refreshed, so the fragment always receives the current choice.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.btn_er_left:
				type = 0;
				break;
			case R.id.btn_er_right:
				type = 1;
				break;
			}
			// fragment stays null until the first check, so the replace transaction runs only
			// once.
			if (fragment == null) {
				fragment = new OrderListErFragment(type);
				mFragmentManager.beginTransaction().replace(R.id.fl_fragment, fragment).commit();
			} else {
				fragment.refreshByType(type);
			}
		}
	}
	
	private OrderListErFragment fragment;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_my_release:
			startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 19));
			break;
		}
	}
	
}
