/*
 * Shows the claiming rules of one red packet handed over through the launching Intent. The
 * ZmActivity hooks read the serialized packet, set the layout and bind three views, then initData
 * fills the logo, title and get-method text from the packet.
 */
package cn.melvirio.gouzhangmen.ui.third.activity;

import android.content.Intent;
import cn.melvirio.gouzhangmen.net.API;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.GetRedPackage;

/**
 * 我的----红包----领取红包---领取红包规则
 */
public class GetRedPackageRulesActivity extends ZmActivity {

	private ImageView iv_rules_logo;
	private TextView tv_rules_name,tv_rules_content;
	
	private GetRedPackage t;
	
	@Override
	public void initIntent(Intent intent) {
		// The key "redpackage" must match the one the sender used. If the extra is absent, t stays
		// null and initData leaves all three views untouched.
		t = (GetRedPackage) intent.getSerializableExtra("redpackage");
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_get_red_package_rules);
	}

	@Override
	public void initView() {
		iv_rules_logo = (ImageView) findViewById(R.id.iv_rules_logo);
		tv_rules_name = (TextView) findViewById(R.id.tv_rules_name);
		tv_rules_content = (TextView) findViewById(R.id.tv_rules_content);
	}

	@Override
	public void initData() {
		if (t != null) {
			// The stored picture path is joined to API.IMAGE_URL to form the full address.
			MyApplication.imageLoader.loadImage(
					API.IMAGE_URL + t.t_UserPic, iv_rules_logo);
			tv_rules_name.setText(t.t_Title);
			tv_rules_content.setText(t.t_GetMethod);
		}
	}

}
