/*
 * Changes the signed-in user's login password using three fields: old password, new password and
 * confirmation. updatePwd checks that all three are filled and that the two new entries match. It
 * then posts the old and new password with the user id. On success it updates the remembered
 * password in the cache when remembering is on, and finishes with RESULT_OK. When the server
 * rejects the change, API.showErrorMsg shows the reply and the screen stays open.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.Map;

public class UpdatePwdActivity extends ZmActivity {

	private EditText et_login_pwd1;
	private EditText et_login_pwd2;
	private EditText et_login_pwd3;
	private TextView tv_login_pwd;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white).setTitle("修改登录密码")
				.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_update_pwd);
	}

	@Override
	public void initView() {
		et_login_pwd1 = (EditText) findViewById(R.id.et_login_pwd1);
		et_login_pwd2 = (EditText) findViewById(R.id.et_login_pwd2);
		et_login_pwd3 = (EditText) findViewById(R.id.et_login_pwd3);
		tv_login_pwd = (TextView) findViewById(R.id.tv_login_pwd);
		tv_login_pwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePwd();
			}
		});
	}

	@Override
	public void initData() {
	}

	// 修改登录密码
	private void updatePwd() {
		// Checks run in field order and stop at the first failure, so each tap shows at most one
		// message.
		if (AtyUtils.isTextEmpty(et_login_pwd1)) {
			AtyUtils.showShort(mActivity, "请输入旧密码", false);
		} else if (AtyUtils.isTextEmpty(et_login_pwd2)) {
			AtyUtils.showShort(mActivity, "请输入新密码", false);
		} else if (AtyUtils.isTextEmpty(et_login_pwd3)) {
			AtyUtils.showShort(mActivity, "请确认密码", false);
		} else if (!TextUtils.equals(AtyUtils.getText(et_login_pwd2),
				AtyUtils.getText(et_login_pwd3))) {
			// Only the two new entries are compared locally; whether the old password is right is
			// decided by the server's reply.
			AtyUtils.showShort(mActivity, "两次输入的密码不一致", false);
		} else if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在修改登录密码，请稍后...");
			Map<String, String> params = API.getParams("userGuid",
					API.getUserId());
			// The old password goes as oldUserPwd and the new one as userPwd; the confirmation
			// field is used only for the local match.
			params.put("oldUserPwd", AtyUtils.getText(et_login_pwd1));
			params.put("userPwd", AtyUtils.getText(et_login_pwd2));
			ZmNetUtils.request(new ZmStringRequest(
					API.EditPwdbyGuid,
					params,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("修改登录密码", response);
							if (API.filterJson(response)) {
								// The cached "pwd" is replaced only when "isRemenber" holds
								// exactly "true", so the remembered copy follows the new password.
								String isRemenber = mCache
										.getAsString("isRemenber");
								if (isRemenber != null
										&& TextUtils.equals(isRemenber, "true")) {
									mCache.put("pwd", AtyUtils
											.getText(et_login_pwd2));
								}
								AtyUtils.showShort(mActivity, "修改登录密码成功",
										false);
								// The result intent carries no extras; RESULT_OK alone tells the
								// caller the change went through.
								setResult(Activity.RESULT_OK, new Intent());
								finish();
							} else {
								API.showErrorMsg(mActivity, response);
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("修改登录密码", error);
							AtyUtils.showShort(mActivity, "修改登录密码失败，请稍后再试！",
									false);
						}
					}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}
}
