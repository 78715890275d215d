/*
 * Two radio buttons switch a single GetRedPackageRecordFragment between record type 0 and type 1.
 * The fragment is created on the first check and reused afterwards through refreshByType. The
 * shared layout activity_order_list_er also contains tv_my_release, which is hidden here.
 */
package cn.melvirio.gouzhangmen.ui.third.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.ui.third.fragment.GetRedPackageRecordFragment;

/**
 * 领取红包记录
 */
public class GetRedPackageRecordActivity extends ZmActivity implements CompoundButton.OnCheckedChangeListener {

	private RadioButton btn_er_left, btn_er_right;
	private TextView tv_my_release;

	private int type; // 0我领取的 1领取我的
	private GetRedPackageRecordFragment fragment;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_order_list_er);
	}

	@Override
	public void initView() {
		btn_er_left = (RadioButton) findViewById(R.id.btn_er_left);
		btn_er_right = (RadioButton) findViewById(R.id.btn_er_right);
		tv_my_release = (TextView) findViewById(R.id.tv_my_release);
		btn_er_left.setText("我领取的");
		btn_er_right.setText("领取我的");
		btn_er_left.setOnCheckedChangeListener(this);
		btn_er_right.setOnCheckedChangeListener(this);
	}

	@Override
	public void initData() {
		// Checking the left button fires onCheckedChanged with type 0, which creates and attaches
		// the fragment. This relies on the listeners already registered in initView.
		btn_er_left.setChecked(true);
		tv_my_release.setVisibility(View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button is acted on, so each switch is handled once and not a
		// second time for the button being unchecked.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.btn_er_left:
				type = 0;
				break;
			case R.id.btn_er_right:
				type = 1;
				break;
			}
			// The first check places the fragment into fl_fragment. Later checks only refresh it
			// with the new type.
			if (fragment == null) {
				fragment = new GetRedPackageRecordFragment(type);
				mFragmentManager.beginTransaction().replace(R.id.fl_fragment, fragment).commit();
			} else {
				fragment.refreshByType(type);
			}
		}
	}

}
