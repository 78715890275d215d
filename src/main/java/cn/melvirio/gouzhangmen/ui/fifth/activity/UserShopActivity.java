/*
 * Shows the user's shop-certification state, driven by an integer "status" from the launching
 * Intent (default 0). initData maps the status either to the apply panel or to a result panel with
 * its own icon, message and button text. After a successful application, onActivityResult sets
 * status to 1 and reruns initData, so the screen switches to the under-review view without
 * relaunching.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;

public class UserShopActivity extends ZmActivity implements View.OnClickListener {

	private RelativeLayout rl_shop_certification;
	private TextView tv_shop_certification;
	private ImageView iv_certification_logo;
	private TextView tv_certification_msg, tv_certification;
	/**
	 * Values other than 0, 1 and 3 match no case in initData or onClick, which leaves the layout
	 * as inflated and gives the button no action.
	 */
	private int status;// 0-未申请、1-审核中、3-审核失败

	@Override
	public void initIntent(Intent intent) {
		status = intent.getIntExtra("status", 0);
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white)
				.setTitle("商家店铺")
				.create();
	}
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_shop);
	}

	@Override
	public void initView() {
		rl_shop_certification = (RelativeLayout) findViewById(R.id.rl_shop_certification);
		tv_shop_certification = (TextView) findViewById(R.id.tv_shop_certification);
		tv_shop_certification.setOnClickListener(this);
		
		iv_certification_logo = (ImageView) findViewById(R.id.iv_certification_logo);
		tv_certification_msg = (TextView) findViewById(R.id.tv_certification_msg);
		tv_certification = (TextView) findViewById(R.id.tv_certification);
		tv_certification.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Case 0 only shows the apply panel; the result panel's icon and texts keep their layout
		// defaults.
		switch (status) {
		case 0:
			rl_shop_certification.setVisibility(View.VISIBLE);
			break;
		case 1:
			rl_shop_certification.setVisibility(View.GONE);
			iv_certification_logo.setImageResource(R.drawable.icon_certification_success);
			tv_certification_msg.setText("审核中！");
			tv_certification.setText("返回");
			break;
		case 3:
			rl_shop_certification.setVisibility(View.GONE);
			iv_certification_logo.setImageResource(R.drawable.icon_certification_failed);
			tv_certification_msg.setText("开通店铺失败！");
			tv_certification.setText("重新申请");
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_certification:
			// The button's action depends on the current status: while under review it goes back,
			// and after a failure it reopens the application form, passing the current status.
			switch (status) {
			case 1:
				back(v);
				break;
			case 3:
				startActivityForResult(new Intent(mActivity, ApplyForShopActivity.class).putExtra("status", status), 4);
				break;
			}
			break;
		case R.id.tv_shop_certification:
			startActivityForResult(new Intent(mActivity, ApplyForShopActivity.class).putExtra("status", status), 4);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three checks must hold: request code 4, RESULT_OK and a non-null data Intent. A
		// cancelled application leaves status unchanged.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
			status = 1;
			initData();
		}
	}
}
