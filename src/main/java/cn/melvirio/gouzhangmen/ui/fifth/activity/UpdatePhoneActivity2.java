/*
 * Lets a signed-in user change their mobile number in two steps: request an SMS code for the
 * number, then confirm it with that code. getCode checks the number, starts a 60-second lock on
 * the code button and sends the SMS request, and it keeps the code from the server's reply.
 * updatePhone accepts the change only when the input still matches the number the code was sent to
 * and the typed code matches the stored one. It then posts the number, saves it locally on success
 * and finishes with RESULT_OK. The countdown Timer is kept in a field so onDestroy can stop it.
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
import cn.melvirio.gouzhangmen.bean.VerifyCode;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UpdatePhoneActivity2 extends ZmActivity implements OnClickListener {

	private TextView tv_update_tip;
	private EditText et_update_phone;
	private TextView tv_update_code;
	private EditText et_update_code;
	private TextView tv_update_phone;

	/**
	 * The number the last code was requested for; updatePhone compares the current input against
	 * it so a code cannot be used for a different number.
	 */
	private String phone;
	/**
	 * Code taken from the send-SMS reply; it stays null until a reply passes API.filterJson, which
	 * is what the first check in updatePhone tests.
	 */
	private String code;
	/**
	 * Seconds left on the countdown; it is only read and changed inside runnables posted to the
	 * button, so every access happens on the UI thread.
	 */
	private int time;
	private Timer countDownTimer;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white).setTitle("修改手机号")
				.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_update_phone);
	}

	@Override
	public void initView() {
		tv_update_tip = (TextView) findViewById(R.id.tv_update_tip);
		et_update_phone = (EditText) findViewById(R.id.et_update_phone);
		tv_update_code = (TextView) findViewById(R.id.tv_update_code);
		et_update_code = (EditText) findViewById(R.id.et_update_code);
		tv_update_phone = (TextView) findViewById(R.id.tv_update_phone);
		tv_update_code.setOnClickListener(this);
		tv_update_phone.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// INVISIBLE rather than GONE, so the hidden tip still keeps its space in the layout.
		tv_update_tip.setVisibility(View.INVISIBLE);
		tv_update_phone.setText("确定");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_update_phone:
			updatePhone();
			break;
		case R.id.tv_update_code:
			getCode();
			break;
		}
	}

	// 获取验证码
	private void getCode() {
		if (AtyUtils.isTextEmpty(et_update_phone)) {
			AtyUtils.showShort(mActivity, "请输入手机号", false);
		} else if (!AtyUtils.isMobile(AtyUtils.getText(et_update_phone))) {
			AtyUtils.showShort(mActivity, "请输入正确的手机号", false);
		} else if (ZmNetUtils.isNetworkConnect(mActivity)) {
			phone = AtyUtils.getText(et_update_phone);
			// The countdown starts before the request is sent, so the button stays locked for the
			// full period even if sending fails.
			countDown(tv_update_code);
			showLoading("正在发送验证码，请稍后...");
			Map<String, String> params = API.getParamsSms(phone, 1);
			String url = API.SendSMS;
			ZmNetUtils.request(new ZmStringRequest(url, params,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("发送验证码", response);
							if (API.filterJson(response)) {
								VerifyCode verifyCode = JSON.parseObject(
										response, VerifyCode.class);
								// Only the code is kept; a later request, once the countdown is
								// over, replaces it with the code from the new reply.
								code = verifyCode.code;
							} else {
								API.showErrorMsg(mActivity, response);
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("发送验证码", error);
							AtyUtils.showShort(mActivity, "发送验证码失败，请稍后再试！",
									false);
						}
					}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	// 倒计时
	private void countDown(final TextView view) {
		// Acts as a guard: while a countdown runs, the label shows the remaining seconds, so a tap
		// does nothing until the label is back to the idle text.
		if (!"获取验证码".equals(view.getText().toString().trim())) {
			return;
		}
		time = 60;
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// The TimerTask runs on the Timer's background thread; posting to the view moves
				// the label and time updates onto the UI thread.
				view.post(new Runnable() {

					@Override
					public void run() {
						if (time <= 0) {
							view.setEnabled(true);
							view.setText("获取验证码");
							view.setTextColor(getResources().getColor(
									R.color.colorTheme));
							timer.cancel();
						} else {
							view.setEnabled(false);
							// Shows the value and then decrements it: the first tick, one second
							// after the tap, shows 60s, and the sixtieth shows 1s and leaves time
							// at 0. The next tick, about 61 seconds after the tap, restores the
							// button and cancels the timer.
							view.setText(Integer.toString(time--) + "s后重新获取");
							view.setTextColor(getResources().getColor(
									R.color.colorTextHint));
						}
					}
				});
			}
		};
		// 延迟1000毫秒后每隔1000毫秒执行一次
		timer.schedule(task, 1000, 1000);
		// Kept so onDestroy can cancel it; otherwise the timer thread would keep posting to the
		// views of a destroyed activity.
		countDownTimer = timer;
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	// 修改手机号
	private void updatePhone() {
		// Checks run in order and only the first failure is shown; the missing-code check comes
		// first, so the user is told to request a code before anything else.
		if (TextUtils.isEmpty(code)) {
			AtyUtils.showShort(mActivity, "请先获取验证码", false);
		} else if (AtyUtils.isTextEmpty(et_update_phone)) {
			AtyUtils.showShort(mActivity, "请输入手机号", false);
		} else if (!AtyUtils.isMobile(AtyUtils.getText(et_update_phone))) {
			AtyUtils.showShort(mActivity, "请输入正确的手机号", false);
		} else if (!AtyUtils.getText(et_update_phone).equals(phone)) {
			AtyUtils.showShort(mActivity, "更换手机号需重新获取验证码", false);
		} else if (AtyUtils.isTextEmpty(et_update_code)) {
			AtyUtils.showShort(mActivity, "请输入验证码", false);
		} else if (!AtyUtils.getText(et_update_code).equals(code)) {
			AtyUtils.showShort(mActivity, "请输入正确的验证码", false);
		} else if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在修改手机号，请稍后...");
			Map<String, String> params = API.getParams("userGuid",
					API.getUserId());
			// Sends the number stored when the code was requested; the check above has made sure
			// it equals the current input.
			params.put("userMobile", phone);
			ZmNetUtils.request(new ZmStringRequest(
					API.EditUserMobile,
					params,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("修改手机号", response);
							if (API.filterJson(response)) {
								// The local copy under "user_phone" is updated only after the
								// server accepts the change.
								SpUtils.putData(mActivity, "user_phone", phone);
								AtyUtils.showShort(mActivity, "修改手机号成功",
										false);
								// The result intent carries no extras; callers get only RESULT_OK
								// as the signal.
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
							AtyUtils.e("修改手机号", error);
							AtyUtils.showShort(mActivity, "修改手机号失败，请稍后再试！",
									false);
						}
					}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}
}
