/*
 * Wallet menu that loads no data of its own; each of its three rows opens a separate screen for
 * balance, points or red packets.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;

public class UserWalletActivity extends ZmActivity implements View.OnClickListener {

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white).setTitle("我的钱包").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_wallet);
	}

	@Override
	public void initView() {
		findViewById(R.id.rl_my_balance).setOnClickListener(this);
		findViewById(R.id.rl_my_integral).setOnClickListener(this);
		findViewById(R.id.rl_my_red_package).setOnClickListener(this);
	}

	/**
	 * Left empty because the screen only shows fixed rows.
	 */
	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		// Each row starts its screen on top of this one without finishing it, so going back
		// returns to the wallet.
		switch (v.getId()) {
		case R.id.rl_my_balance://我的余额
			startActivity(new Intent(mActivity, UserAccountActivity.class));
			break;
		case R.id.rl_my_integral://我的积分
			startActivity(new Intent(mActivity, UserIntegralActivity.class));
			break;
		case R.id.rl_my_red_package://我的红包
			startActivity(new Intent(mActivity, UserRedPackageActivity.class));
			break;
		}
	}

}
