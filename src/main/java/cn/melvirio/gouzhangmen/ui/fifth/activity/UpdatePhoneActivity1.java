/*
 * Runs the first step of changing the phone number: the user proves they own the stored number by
 * entering an SMS code. getCode starts a 60-second lock on the send button and asks the server to
 * send a code, then keeps the code the server returns in a field. Pressing next compares the typed
 * code with that field and, if they match, opens UpdatePhoneActivity2 for a result. A RESULT_OK
 * with data from that screen is passed straight back to this screen's caller.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改手机号第一步
 */
public class UpdatePhoneActivity1 extends ZmActivity implements android.view.View.OnClickListener {

	// 提示
	private TextView tv_update_tip;
	// 手机号
	private EditText et_update_phone;
	// 获取验证码
	private TextView tv_update_code;
	// 验证码
	private EditText et_update_code;
	// 下一步
	private TextView tv_update_phone;

	/**
	 * phone comes from preferences and cannot be edited here; code stays null until a send request
	 * succeeds, which is what the next-button check relies on.
	 */
	private String phone;
	private String code;
	/**
	 * Seconds left in the resend countdown; the timer task lowers it once per tick.
	 */
	private int time;
	private Timer timer;
	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white).setTitle("修改手机号").create();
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
		tv_update_tip.setVisibility(View.VISIBLE);
		phone = (String) SpUtils.getData(mActivity, "user_phone", "");
		et_update_phone.setText(phone);
		et_update_phone.setKeyListener(null);
		et_update_phone.setEnabled(false);
		tv_update_phone.setText("下一步");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_update_code:
			getCode();
			break;
		case R.id.tv_update_phone:
			// An empty code means no send request has succeeded yet, whether or not the button was
			// pressed.
			if (TextUtils.isEmpty(code)) {
				AtyUtils.showShort(mActivity, "请先获取验证码", false);
			} else if (AtyUtils.isTextEmpty(et_update_code)) {
				AtyUtils.showShort(mActivity, "请输入验证码", false);
			} else if (!AtyUtils.getText(et_update_code).equals(code)) {
				AtyUtils.showShort(mActivity, "请输入正确的验证码", false);
			} else {
				startActivityForResult(new Intent(mActivity, UpdatePhoneActivity2.class), 1);
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the launch below; a cancel or a null result leaves this screen
		// open.
		if(requestCode==1&&resultCode==RESULT_OK&&data!=null){
			setResult(RESULT_OK, data);
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the countdown so its task no longer posts to views of a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	// 获取验证码
	private void getCode() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			// The countdown starts before the request, so the button stays locked for 60 seconds
			// even if sending fails.
			countDown(tv_update_code);
			showLoading("正在发送验证码，请稍后...");
			Map<String, String> params = API.getParamsSms(phone, 4);
			ZmStringRequest request = new ZmStringRequest(API.SendSMS, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							if (API.filterJson(response)) {
								VerifyCode verifyCode = JSON.parseObject(
										response, VerifyCode.class);
								// The returned code is kept only in memory, so the next button
								// checks the typed input locally against this value.
								code = verifyCode.code;
							} else {
								API.showErrorMsg(mActivity, response);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("发送验证码", error);
							AtyUtils.showShort(mActivity, "发送验证码失败，请稍后再试！", false);
						}
					});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	// tv倒计时
	private void countDown(final TextView textView) {
		// The countdown starts only while the label reads "获取验证码", so a click during a countdown
		// does not start a second timer.
		if ("获取验证码".equals(textView.getText().toString().trim())) {
			time = 60;// 初始化倒计时时间
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so view updates are posted to the
					// view's thread.
					textView.post(new Runnable() {

						@Override
						public void run() {
							if (time <= 0) {
								textView.setEnabled(true);
								textView.setText("获取验证码");
								textView.setTextColor(getResources().getColor(
										R.color.colorTheme));
								timer.cancel();
							} else {
								textView.setEnabled(false);
								// 倒计時内容
								textView.setText(String
										.valueOf(Integer.toString(time--))
										+ "s后重新获取");
								textView.setTextColor(getResources().getColor(
										R.color.colorTextHint));

							}
						}
					});
				}
			}, 1000, 1000);
		}
	}
}
