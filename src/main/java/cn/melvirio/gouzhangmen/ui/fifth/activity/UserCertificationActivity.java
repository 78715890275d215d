/*
 * Shows the user's identity verification status and the next action for it. The status extra,
 * default 0, picks the icon, message and button text in initData. In onClick the same value
 * decides whether the button opens AddUserCertificationActivity with request code 4 or just goes
 * back. When that screen returns RESULT_OK with data, status becomes 1 and initData runs again, so
 * the screen shows the pending state.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;

public class UserCertificationActivity extends ZmActivity implements OnClickListener {

	@Override
	public void initIntent(Intent intent) {
		// A missing extra gives 0, the not-yet-verified state.
		status = intent.getIntExtra("status", 0);
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white)
				.setTitle("身份认证")
				.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_certification);
	}
	
	private ImageView iv_certification_logo;
	private TextView tv_certification_msg;
	private TextView tv_certification;
	
	// 状态：0未认证， 1认证中， 3认证失败
	private int status;
	

	@Override
	public void initView() {
		iv_certification_logo = (ImageView) findViewById(R.id.iv_certification_logo);
		tv_certification_msg = (TextView) findViewById(R.id.tv_certification_msg);
		tv_certification = (TextView) findViewById(R.id.tv_certification);
		tv_certification.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Any value other than 0, 1 and 3, such as 2, matches no case: the layout's own image and
		// texts stay and the button does nothing.
		switch (status) {
		case 0:
			iv_certification_logo.setImageResource(R.drawable.icon_certification_success);
			tv_certification_msg.setText("暂无认证信息");
			tv_certification.setText("立即认证");
			break;
		case 1:
			iv_certification_logo.setImageResource(R.drawable.icon_certification_success);
			tv_certification_msg.setText("认证中！");
			tv_certification.setText("返回");
			break;
		case 3:
			iv_certification_logo.setImageResource(R.drawable.icon_certification_failed);
			tv_certification_msg.setText("认证失败！");
			tv_certification.setText("重新认证");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_certification:
			// The action follows the current status, which onActivityResult may have changed since
			// the screen opened.
			switch (status) {
			case 0://添加身份认证
				// The current status goes along in the extra; states 0 and 3 both lead to the same
				// screen with the same request code.
				startActivityForResult(new Intent(mActivity, AddUserCertificationActivity.class).putExtra("status", status), 4);
				break;
			case 1://认证审核中...
				back(v);
				break;
			case 3://重新认证失败认证
				startActivityForResult(new Intent(mActivity, AddUserCertificationActivity.class).putExtra("status", status), 4);
				break;
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
			// Status is set to 1 here and not re-read from the server, so the button now acts as
			// back.
			status = 1;
			initData();
		}
	}

}
