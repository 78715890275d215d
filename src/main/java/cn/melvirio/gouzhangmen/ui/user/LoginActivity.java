/*
 * Signs a user in, either with a phone number and password or through QQ or WeChat authorization
 * via ShareSDK, and also opens registration and password recovery. Both login paths send a Volley
 * request. When API.filterJson accepts the reply, the first parsed UserInfo is saved, the is_login
 * preference is set and the screen finishes with RESULT_OK. The phone and pwd fields are shared by
 * the click handler, onActivityResult and the request, so they must hold the values to send before
 * login() runs. A location fix reported by the parent class decides whether a successful login
 * also calls updateLocationTime(1).
 */
package cn.melvirio.gouzhangmen.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.BMapLocationActivity;
import cn.melvirio.gouzhangmen.bean.UserInfo;
import cn.melvirio.gouzhangmen.event.BusProvider;
import cn.melvirio.gouzhangmen.jpush.JPushUtils;
import cn.melvirio.gouzhangmen.listener.EditOnCheckedChangeListener;
import cn.melvirio.gouzhangmen.listener.EditTextWatcher;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.share.ShareSdkUtils;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MyLocationData;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is the click listener for the five tappable views and the PlatformActionListener
 * handed to ShareSdkUtils.thirdLogin, so authorization results come back to the three platform
 * callbacks below.
 */
public class LoginActivity extends BMapLocationActivity implements View.OnClickListener, PlatformActionListener {

	private ImageView iv_login_phone_clear;
	private EditText et_login_phone;
	private String phone;

	private ImageView iv_login_pwd_clear;
	private EditText et_login_pwd;
	private CheckBox cb_login_pwd;
	private String pwd;

	private CheckBox cb_login_remember;

	private TextView tv_login_ok;

	private TextView tv_login_register;
	private TextView tv_login_find_pwd;

	private ImageView iv_login_wx;
	private ImageView iv_login_qq;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_login);
	}

	@Override
	public void initView() {
		iv_login_phone_clear = (ImageView) findViewById(R.id.iv_login_phone_clear);
		et_login_phone = (EditText) findViewById(R.id.et_login_phone);
		et_login_phone.addTextChangedListener(new EditTextWatcher(et_login_phone, iv_login_phone_clear));
		iv_login_pwd_clear = (ImageView) findViewById(R.id.iv_login_pwd_clear);
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		et_login_pwd.addTextChangedListener(new EditTextWatcher(et_login_pwd, iv_login_pwd_clear));
		cb_login_pwd = (CheckBox) findViewById(R.id.cb_login_pwd);
		cb_login_pwd.setOnCheckedChangeListener(new EditOnCheckedChangeListener(et_login_pwd));

		cb_login_remember = (CheckBox) findViewById(R.id.cb_login_remember);

		tv_login_ok = (TextView) findViewById(R.id.tv_login_ok);
		tv_login_ok.setOnClickListener(this);

		tv_login_register = (TextView) findViewById(R.id.tv_login_register);
		tv_login_register.setOnClickListener(this);
		tv_login_find_pwd = (TextView) findViewById(R.id.tv_login_find_pwd);
		tv_login_find_pwd.setOnClickListener(this);
		iv_login_wx = (ImageView) findViewById(R.id.iv_login_wx);
		iv_login_wx.setOnClickListener(this);
		iv_login_qq = (ImageView) findViewById(R.id.iv_login_qq);
		iv_login_qq.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Remembered credentials are restored only when the cache holds exactly "true", which is
		// the text login writes from isChecked() + "". The cursor is then moved to the end of the
		// phone text.
		String isRemenber = mCache.getAsString("isRemenber");
		if (isRemenber != null && TextUtils.equals(isRemenber, "true")) {
			cb_login_remember.setChecked(true);
			phone = mCache.getAsString("phone");
			pwd = mCache.getAsString("pwd");
			et_login_phone.setText(phone);
			et_login_pwd.setText(pwd);
			et_login_phone.setSelection(et_login_phone.getText().length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_ok:
			// These copies are what the request sends; login() validates the EditText contents,
			// which match them at this point.
			phone = AtyUtils.getText(et_login_phone);
			pwd = AtyUtils.getText(et_login_pwd);
			login();
			break;
		case R.id.tv_login_register:
			// Registration (type 1) and password recovery (type 2) share request code 1, so
			// onActivityResult handles replies from both the same way.
			startActivityForResult(new Intent(mActivity, RegisterActivity.class).putExtra("type", 1), 1);
			break;
		case R.id.tv_login_find_pwd:
			startActivityForResult(new Intent(mActivity, RegisterActivity.class).putExtra("type", 2), 1);
			break;
		case R.id.iv_login_qq:
			ShareSdkUtils.thirdLogin(QQ.NAME, this);
			break;
		case R.id.iv_login_wx:
			ShareSdkUtils.thirdLogin(Wechat.NAME, this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Covers every screen launched with code 1, including the type 3 phone binding started by
		// otherLogin: returned phone and pwd are put into the fields and a password login starts
		// at once.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			phone = data.getStringExtra("phone");
			pwd = data.getStringExtra("pwd");
			et_login_phone.setText(phone);
			et_login_pwd.setText(pwd);
			et_login_phone.setSelection(et_login_phone.getText().length());
			login();
		}
	}

	/**
	 * Set only in onLocationSuccess and never reset; if no fix has arrived by the time a login
	 * succeeds, the location time update is skipped.
	 */
	private boolean isLocationSuccess;

	// 账号密码登录
	private void login() {
		// Checks run in order: empty phone, malformed phone, then empty password. Only the first
		// failure is shown, and no request is sent.
		if (AtyUtils.isTextEmpty(et_login_phone)) {
			AtyUtils.showShort(mActivity, "请输入手机号", false);
		} else if (!AtyUtils.isMobile(AtyUtils.getText(et_login_phone))) {
			AtyUtils.showShort(mActivity, "请输入正确的手机号", false);
		} else if (AtyUtils.isTextEmpty(et_login_pwd)) {
			AtyUtils.showShort(mActivity, "请输入登录密码", false);
		} else {
			// When offline, no loading dialog is shown; setNetworkConnect is called instead.
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				showLoading("正在登录，请稍后...");
				Map<String, String> params = API.getParams("userMobile", phone);
				params.put("userPwd", pwd);
				// Rid carries the JPush registration ID along with the credentials.
				params.put("Rid", JPushUtils.getInstance().getRegistrationID());
				ZmNetUtils.request(new ZmStringRequest(API.Login,
						params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissLoading();
						AtyUtils.i("账号密码登录", response);
						if (API.filterJson(response)) {
							// Only the first element of the parsed list is used, so an accepted
							// reply is expected to contain at least one user.
							UserInfo user = API.parseJson(response, UserInfo.class).get(0);
							user.saveUserInfoData(mActivity);
							SpUtils.putData(mActivity, "is_login", true);
							// The remember flag is rewritten on each successful login, but phone
							// and pwd are written only when the box is checked, and earlier values
							// are not removed here.
							mCache.put("isRemenber", cb_login_remember.isChecked() + "");
							if (cb_login_remember.isChecked()) {
								mCache.put("phone", phone);
								mCache.put("pwd", pwd);
							}
							if (isLocationSuccess) {
								updateLocationTime(1);
							}
							AtyUtils.showShort(mActivity, "登录成功", false);
							// Posts "1" on the event bus; the third-party path does not post this
							// event.
							BusProvider.getInstance().post("1");
							setResult(Activity.RESULT_OK, new Intent());
							finish();
						} else {
							API.showErrorMsg(mActivity, response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						AtyUtils.i("账号密码登录", error.toString());
						AtyUtils.showShort(mActivity, "登录失败，请稍后再试！", false);
					}
				}));
			} else {
				ZmNetUtils.setNetworkConnect(mActivity);
			}
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// 取消授权
		if (action == 8) {
			// Only action 8 is handled. The UI work goes through runOnUiThread so the dialog and
			// toast are touched on the main thread whichever thread delivers the callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
					AtyUtils.showShort(mActivity, "取消授权", false);
				}
			});
		}
	}

	@Override
	public void onError(final Platform platform, int action, Throwable t) {
		// 授权失败
		if (action == 8) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
					// Even on an error, login proceeds if the platform database already holds a
					// non-empty user id; otherwise a failure toast is shown.
					if (platform != null && platform.getDb() != null && !TextUtils.isEmpty(platform.getDb().getUserId())) {
						toOtherLogin(platform);
					} else {
						AtyUtils.showShort(mActivity, "授权失败", false);
					}
				}
			});
		}
	}

	@Override
	public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
		// 授权成功
		if (action == 8) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
					AtyUtils.showShort(mActivity, "授权成功，正在登录...", false);
					toOtherLogin(platform);
				}
			});
		}
	}

	private void toOtherLogin(Platform platform) {
		// A null platform does nothing. A platform named neither QQ nor WeChat is logged but not
		// sent; QQ maps to type 1 and WeChat to type 2.
		if (platform != null) {
			PlatformDb platDB = platform.getDb();
			String userId = platDB.getUserId();
			String nickName = platDB.getUserName();
			String userPic = platDB.getUserIcon();
			AtyUtils.i("第三方登录", userId);
			if (TextUtils.equals(QQ.NAME, platform.getName())) {
				otherLogin(1, userId, nickName, userPic);
			} else if (TextUtils.equals(Wechat.NAME, platform.getName())) {
				otherLogin(2, userId, nickName, userPic);
			}
		}
	}

	// 第三方登录(qqLogin-QQ识别码;wxLogin-微信识别码;userPic-头像;nickName-昵称;Rid-机身码)
	private void otherLogin(final int type, String userId, String nickName, String userPic) {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在登录，请稍后...");
			Map<String, String> params = API.getParams("Rid", JPushUtils.getInstance().getRegistrationID());
			// Both keys are always sent, with the unused one set to an empty string. For example,
			// type 2 gives qqLogin "" and wxLogin userId.
			if (type == 1) {
				params.put("qqLogin", userId);
			} else {
				params.put("qqLogin", "");
			}
			if (type == 2) {
				params.put("wxLogin", userId);
			} else {
				params.put("wxLogin", "");
			}
			params.put("nickName", nickName);
			params.put("userPic", userPic);
			ZmNetUtils.request(new ZmStringRequest(API.ThreeLogin,
					params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("QQ、微信登录", response);
					if (API.filterJson(response)) {
						// Records which platform succeeded, in addition to the shared is_login
						// flag set below.
						switch (type) {
						case 1:
							SpUtils.putData(mActivity, "is_login_qq", true);
							break;
						case 2:
							SpUtils.putData(mActivity, "is_login_wx", true);
							break;
						}
						UserInfo user = API.parseJson(response, UserInfo.class).get(0);
						user.saveUserInfoData(mActivity);
						// An account without a mobile number is sent to RegisterActivity with type
						// 3 and the user's Guid, and this screen stays open. When binding returns
						// RESULT_OK with phone and pwd, onActivityResult finishes with a password
						// login.
						if (TextUtils.isEmpty(user.t_UserMobile)) {
							AtyUtils.showShort(mActivity, "请先绑定手机号", false);
							startActivityForResult(
									new Intent(mActivity, RegisterActivity.class).putExtra("id", user.Guid).putExtra("type", 3), 1);
						} else {
							if (isLocationSuccess) {
								updateLocationTime(1);
							}
							// Unlike the password path, this path writes nothing to the remember
							// cache and posts no bus event.
							SpUtils.putData(mActivity, "is_login", true);
							AtyUtils.showShort(mActivity, "登录成功", false);
							setResult(Activity.RESULT_OK, new Intent());
							finish();
						}
					} else {
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.e("QQ、微信登录", error);
					AtyUtils.showShort(mActivity, "登录失败，请稍后再试！", false);
				}
			}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	@Override
	public void onLocationSuccess(BDLocation location, MyLocationData locData) {
		// Only the flag is recorded; the location and locData values are not used here.
		isLocationSuccess = true;
	}

	@Override
	public void onLocationFail() {

	}
}
