/*
 * Drives one phone-number form used for three flows, chosen by the intent's type extra: 1
 * registers, 2 resets the password, and 3 binds a phone number to the account named by the id
 * extra. The user first requests an SMS code. That starts a 60-second resend countdown and stores
 * the phone number and the code the server returns. register() then checks the fields against
 * those stored values and posts to the endpoint for the chosen flow. On success the phone and
 * password are handed back to the caller as the activity result, while the location callbacks only
 * set a flag that decides whether registration also calls updateLocationTime.
 */
package cn.melvirio.gouzhangmen.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.BMapLocationActivity;
import cn.melvirio.gouzhangmen.bean.VerifyCode;
import cn.melvirio.gouzhangmen.listener.EditOnCheckedChangeListener;
import cn.melvirio.gouzhangmen.listener.EditTextWatcher;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.MyWebViewActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MyLocationData;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BMapLocationActivity implements
		View.OnClickListener {

	private ImageView iv_register_phone_clear;
	private EditText et_register_phone;
	private TextView tv_register_code;

	private ImageView iv_register_code_clear;
	private EditText et_register_code;

	private ImageView iv_register_pwd_clear1;
	private EditText et_register_pwd1;
	private CheckBox cb_register_pwd1;

	private ImageView iv_register_pwd_clear2;
	private EditText et_register_pwd2;
	private CheckBox cb_register_pwd2;

	private LinearLayout ll_register_agree;
	private CheckBox cb_register_agree;
	private TextView tv_register_agree;

	private TextView tv_register_ok;

	/**
	 * Phone number the last code was requested for; register() refuses to continue if the field
	 * now holds a different number.
	 */
	private String phone;
	private String pwd;
	/**
	 * Code returned by a successful SMS request; it stays null until one succeeds, and register()
	 * stops at its first check while it is empty.
	 */
	private String code;

	/**
	 * Flow selector 1, 2 or 3, read from the intent and defaulting to 1 when the extra is absent.
	 */
	private int type;
	/**
	 * Seconds left on the resend countdown; it is read and decremented only inside runnables
	 * posted to the label's UI thread.
	 */
	private int time;
	/**
	 * Latest countdown timer, kept so onDestroy can cancel it.
	 */
	private Timer mTimer;
	/**
	 * Account guid sent as userGuid, used only by the bind flow (type 3).
	 */
	private String id;

	/**
	 * Set by onLocationSuccess and never cleared, so one successful fix is enough for the
	 * registration success path.
	 */
	private boolean isLocationSuccess;

	@Override
	public void initIntent(Intent intent) {
		type = intent.getIntExtra("type", 1);
		id = intent.getStringExtra("id");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		DefaultTitlebar.Builder builder = new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white);
		// Relies on type already being set by initIntent; any other value, such as the field
		// default 0, leaves the title unset.
		if (type == 1) {
			builder.setTitle("注册");
		} else if (type == 2) {
			builder.setTitle("找回密码");
		} else if (type == 3) {
			builder.setTitle("绑定手机号");
		}
		return builder.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_register);
	}

	@Override
	public void initView() {
		iv_register_phone_clear = (ImageView) findViewById(R.id.iv_register_phone_clear);
		et_register_phone = (EditText) findViewById(R.id.et_register_phone);
		et_register_phone.addTextChangedListener(new EditTextWatcher(
				et_register_phone, iv_register_phone_clear));

		tv_register_code = (TextView) findViewById(R.id.tv_register_code);
		tv_register_code.setOnClickListener(this);

		iv_register_code_clear = (ImageView) findViewById(R.id.iv_register_code_clear);
		et_register_code = (EditText) findViewById(R.id.et_register_code);
		et_register_code.addTextChangedListener(new EditTextWatcher(
				et_register_code, iv_register_code_clear));

		iv_register_pwd_clear1 = (ImageView) findViewById(R.id.iv_register_pwd_clear1);
		et_register_pwd1 = (EditText) findViewById(R.id.et_register_pwd1);
		et_register_pwd1.addTextChangedListener(new EditTextWatcher(
				et_register_pwd1, iv_register_pwd_clear1));
		cb_register_pwd1 = (CheckBox) findViewById(R.id.cb_register_pwd1);
		cb_register_pwd1.setOnCheckedChangeListener(new EditOnCheckedChangeListener(
				et_register_pwd1));

		iv_register_pwd_clear2 = (ImageView) findViewById(R.id.iv_register_pwd_clear2);
		et_register_pwd2 = (EditText) findViewById(R.id.et_register_pwd2);
		et_register_pwd2.addTextChangedListener(new EditTextWatcher(
				et_register_pwd2, iv_register_pwd_clear2));
		cb_register_pwd2 = (CheckBox) findViewById(R.id.cb_register_pwd2);
		cb_register_pwd2.setOnCheckedChangeListener(new EditOnCheckedChangeListener(
				et_register_pwd2));

		ll_register_agree = (LinearLayout) findViewById(R.id.ll_register_agree);
		cb_register_agree = (CheckBox) findViewById(R.id.cb_register_agree);
		tv_register_agree = (TextView) findViewById(R.id.tv_register_agree);
		tv_register_agree.setOnClickListener(this);

		tv_register_ok = (TextView) findViewById(R.id.tv_register_ok);
		tv_register_ok.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The agreement row is shown only for registration, which matches register(), where the
		// agreement checkbox is checked only when type is 1.
		if (type == 1) {
			et_register_pwd1.setHint("请设置密码");
			et_register_pwd2.setHint("请确认密码");
			tv_register_ok.setText("注册");
			ll_register_agree.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			et_register_pwd1.setHint("请输入新密码");
			et_register_pwd2.setHint("请确认新密码");
			tv_register_ok.setText("确认");
			ll_register_agree.setVisibility(View.GONE);
		} else if (type == 3) {
			et_register_pwd1.setHint("请设置密码");
			et_register_pwd2.setHint("请确认密码");
			tv_register_ok.setText("确认");
			ll_register_agree.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register_code:// 获取验证码
			getCode();
			break;
		case R.id.tv_register_agree:// 用户协议
			startActivity(new Intent(mActivity, MyWebViewActivity.class)
					.putExtra("type", 0));
			break;
		case R.id.tv_register_ok:// 注册
			register();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		if (AtyUtils.isTextEmpty(et_register_phone)) {
			AtyUtils.showShort(mActivity, "请输入手机号", false);
			return;
		}
		if (!AtyUtils.isMobile(AtyUtils.getText(et_register_phone))) {
			AtyUtils.showShort(mActivity, "请输入正确的手机号", false);
			return;
		}
		if (!ZmNetUtils.isNetworkConnect(mActivity)) {
			ZmNetUtils.setNetworkConnect(mActivity);
			return;
		}
		phone = AtyUtils.getText(et_register_phone);
		// The countdown starts before the request is sent, so the button stays locked for the full
		// minute even when sending fails.
		countDown(tv_register_code);
		showLoading("正在发送验证码，请稍后...");
		// Password reset asks for SMS type 3, while registration and binding both use 1.
		int sms_type = 1;
		if (type == 2) {
			sms_type = 3;
		}
		ZmNetUtils.request(new ZmStringRequest(
				API.SendSMS,
				API.getParamsSms(phone, sms_type),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						dismissLoading();
						AtyUtils.i("发送验证码", result);
						if (API.filterJson(result)) {
							VerifyCode vc = JSON.parseObject(result,
									VerifyCode.class);
							// Kept for register(), which compares the typed code with this exact
							// string.
							RegisterActivity.this.code = vc.code;
						} else {
							API.showErrorMsg(mActivity, result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						AtyUtils.e("发送验证码", error);
						AtyUtils.showShort(mActivity, "发送验证码失败，请稍后再试！", false);
					}
				}));
	}

	/** 倒计时 */
	private void countDown(final TextView tv) {
		// Starts only when the label shows the idle text, so a tap during a running countdown
		// creates no second timer. Trace: time becomes 60, and the first tick one second later
		// shows "60s" and leaves 59. The sixtieth tick shows "1s" and leaves 0. The sixty-first
		// tick, about 61 seconds after the tap, restores the label and cancels the timer.
		if ("发送验证码".equals(tv.getText().toString().trim())) {
			time = 60;
			final Timer timer = new Timer();
			mTimer = timer;
			timer.schedule(new TimerTask() {
				public void run() {
					// TimerTask runs on the timer's background thread, so each view update is
					// posted to the label's UI thread.
					tv.post(new Runnable() {
						@Override
						public void run() {
							if (time <= 0) {
								tv.setEnabled(true);
								tv.setText("发送验证码");
								tv.setTextColor(getResources().getColor(
										R.color.colorTheme));
								timer.cancel();
							} else {
								tv.setEnabled(false);
								tv.setText(new StringBuilder(
										String.valueOf(Integer.toString(time--)))
										.append("s后重发").toString());
								tv.setTextColor(getResources().getColor(
										R.color.colorTextHint));
							}
						}
					});
				}
			}, 1000, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Only the timer in mTimer is cancelled; without this it would keep posting updates to
		// views of the finished activity.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 注册，找回密码，绑定手机号
	 */
	private void register() {
		// The checks run in this order: a fetched code first, then the phone field, whose value
		// must equal the number the code was sent to, then the typed code, both passwords and, for
		// registration only, the agreement.
		if (TextUtils.isEmpty(code)) {
			AtyUtils.showShort(mActivity, "请先获取验证码", false);
			return;
		}
		if (AtyUtils.isTextEmpty(et_register_phone)) {
			AtyUtils.showShort(mActivity, "请输入手机号", false);
			return;
		}
		if (!AtyUtils.isMobile(AtyUtils.getText(et_register_phone))) {
			AtyUtils.showShort(mActivity, "请输入正确的手机号", false);
			return;
		}
		if (!TextUtils.equals(phone, AtyUtils.getText(et_register_phone))) {
			AtyUtils.showShort(mActivity, "更换手机号需重新获取验证码", false);
			return;
		}
		if (AtyUtils.isTextEmpty(et_register_code)) {
			AtyUtils.showShort(mActivity, "请输入验证码", false);
			return;
		}
		if (!TextUtils.equals(code, AtyUtils.getText(et_register_code))) {
			AtyUtils.showShort(mActivity, "请输入正确的验证码", false);
			return;
		}
		if (AtyUtils.isTextEmpty(et_register_pwd1)) {
			AtyUtils.showShort(mActivity, "请输入密码", false);
			return;
		}
		if (AtyUtils.isTextEmpty(et_register_pwd2)) {
			AtyUtils.showShort(mActivity, "请确认密码", false);
			return;
		}
		if (!AtyUtils.isSameText(et_register_pwd1, et_register_pwd2)) {
			AtyUtils.showShort(mActivity, "两次输入的密码不一致", false);
			return;
		}
		// The agreement row is hidden for types 2 and 3, so they skip this check.
		if (type == 1 && !cb_register_agree.isChecked()) {
			AtyUtils.showShort(mActivity, "请同意《用户协议》", false);
			return;
		}
		if (!ZmNetUtils.isNetworkConnect(mActivity)) {
			ZmNetUtils.setNetworkConnect(mActivity);
			return;
		}
		// Only the first password field is sent; the second field serves only as confirmation.
		pwd = AtyUtils.getText(et_register_pwd1);
		String url = null;
		Map<String, String> params = null;
		// Registration and reset are keyed by userMobile, while binding is keyed by userGuid and
		// adds userMobile to it.
		if (type == 1) {
			showLoading("正在注册，请稍后...");
			url = API.AddUser;
			params = API.getParams("userMobile", phone);
			params.put("userPwd", pwd);
		} else if (type == 2) {
			showLoading("正在找回密码，请稍后...");
			url = API.ForgetPwd;
			params = API.getParams("userMobile", phone);
			params.put("userPwd", pwd);
		} else if (type == 3) {
			showLoading("正在绑定手机号，请稍后...");
			url = API.BindUserMobile;
			params = API.getParams("userGuid", id);
			params.put("userMobile", phone);
			params.put("userPwd", pwd);
		}
		ZmNetUtils.request(new ZmStringRequest(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						dismissLoading();
						AtyUtils.i("注册，找回密码，绑定手机号", result);
						if (API.filterJson(result)) {
							// The caller gets the phone and pwd extras together with RESULT_OK;
							// the error branch leaves the activity open.
							Intent data = new Intent();
							data.putExtra("phone", phone);
							data.putExtra("pwd", pwd);
							if (type == 1) {
								AtyUtils.showShort(mActivity, "注册成功", false);
								// Called with 1 only for a successful registration after a
								// location fix has arrived.
								if (isLocationSuccess) {
									updateLocationTime(1);// 注册成功
								}
							} else if (type == 2) {
								AtyUtils.showShort(mActivity, "找回密码成功", false);
							} else if (type == 3) {
								AtyUtils.showShort(mActivity, "绑定手机号成功", false);
							}
							setResult(RESULT_OK, data);
							finish();
						} else {
							API.showErrorMsg(mActivity, result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						AtyUtils.e("注册，找回密码，绑定手机号", error);
						// A network failure shows a toast for the current flow and leaves the form
						// as it is, so the user can retry.
						if (type == 1) {
							AtyUtils.showShort(mActivity, "注册失败，请稍后再试！", false);
						} else if (type == 2) {
							AtyUtils.showShort(mActivity, "找回密码失败，请稍后再试！", false);
						} else if (type == 3) {
							AtyUtils.showShort(mActivity, "绑定手机号失败，请稍后再试！", false);
						}
					}
				}));
	}

	@Override
	public void onLocationSuccess(BDLocation bdLocation, MyLocationData locData) {
		// Only the flag is recorded; the location data itself is not used here.
		isLocationSuccess = true;
	}

	/**
	 * A failed fix leaves isLocationSuccess as it was.
	 */
	@Override
	public void onLocationFail() {
	}

}
