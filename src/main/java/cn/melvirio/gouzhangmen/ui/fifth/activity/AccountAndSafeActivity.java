/*
 * Account and security menu: three text rows share this activity as their click listener and open
 * the login-password, phone-change and pay-password screens. initData reads the saved user phone
 * from SpUtils and shows it through AtyUtils.formatMobile. Only the phone-change screen is started
 * for a result, with request code 1. When it comes back with RESULT_OK and an intent, initData
 * runs again so the row shows the newly saved number.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpUtils;

// 账户与安全
public class AccountAndSafeActivity extends ZmActivity implements
		View.OnClickListener {

	private TextView tv_update_pwd;// 修改登录口令
	private TextView tv_update_phone;// 修改手机号码
	private TextView tv_set_pay_pwd;// 设置支付密码

	private String phone;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white).setTitle("账户与安全")
				.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_account_and_safe);
	}

	@Override
	public void initView() {
		tv_update_pwd = (TextView) findViewById(R.id.tv_update_pwd);
		tv_update_phone = (TextView) findViewById(R.id.tv_update_phone);
		tv_set_pay_pwd = (TextView) findViewById(R.id.tv_set_pay_pwd);
		tv_update_pwd.setOnClickListener(this);
		tv_update_phone.setOnClickListener(this);
		tv_set_pay_pwd.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The default "" keeps phone non-null when no phone has been saved, before it is
		// formatted.
		phone = (String) SpUtils.getData(mActivity, "user_phone", "");
		tv_update_phone.setText(AtyUtils.formatMobile(phone));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_update_pwd:// 修改登录密码
			startActivity(new Intent(mActivity, UpdatePwdActivity.class));
			break;
		case R.id.tv_update_phone:// 修改手机号码
			// Request code 1 must match the check in onActivityResult, or the phone row will not
			// refresh after a change.
			startActivityForResult(new Intent(mActivity,
					UpdatePhoneActivity1.class), 1);
			break;
		case R.id.tv_set_pay_pwd:// 设置支付密码
			startActivity(new Intent(mActivity, SetPayPwdActivity1.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three conditions must hold, so RESULT_OK without an intent does not refresh;
		// initData rereads SpUtils rather than the returned extras.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			initData();
		}
	}

}
