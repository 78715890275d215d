/*
 * Confirms the user's phone with an SMS code before a payment password can be set. Tapping the
 * send label requests a code for the stored phone number and starts a countdown on that label. The
 * code returned in the response is kept in a field. When the grid input is full, the entry is
 * compared with that code, and a match opens SetPayPwdActivity2 with type 0 for a result. When
 * that screen returns OK with data, this one also returns OK and closes.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import cn.melvirio.gouzhangmen.widget.gridpassword.GridPasswordView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SetPayPwdActivity1 extends ZmActivity {

	private TextView tv_set_phone, tv_set_code;
	private String phone, code;
	private GridPasswordView mGridPasswordView;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("支付密码").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_set_pay_pwd1);
	}

	@Override
	public void initView() {
		// Falls back to an empty string when nothing is stored under user_phone; the same value is
		// shown masked and sent in the SMS request.
		phone = (String) SpUtils.getData(mActivity, "user_phone", "");
		tv_set_phone = (TextView) findViewById(R.id.tv_set_phone);
		tv_set_phone.setText("是否发送验证码到" + AtyUtils.formatMobile(phone));
		tv_set_code = (TextView) findViewById(R.id.tv_set_code);
		tv_set_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		mGridPasswordView = (GridPasswordView) findViewById(R.id.mGridPasswordView);
	}

	private void getCode() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			// The countdown starts before the request is sent, so the label stays locked even if
			// the request then fails.
			countDown(tv_set_code);
			showLoading("正在发送验证码，请稍后...");
			Map<String, String> params = API.getParamsSms(phone, 5);
			ZmNetUtils.request(new ZmStringRequest(API.SendSMS,
					params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("发送验证码", response);
					if (API.filterJson(response)) {
						VerifyCode verifyCode = JSON.parseObject(response, VerifyCode.class);
						// This value is the only reference onInputFinish checks the typed digits
						// against; until it is set, input is rejected.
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
			}));
		} else {
			// Offline: no countdown starts and no request is sent.
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	private int time;
	private Timer mTimer;

	private void countDown(final TextView textView) {
		String text = textView.getText().toString().trim();
		// Starts only when the label reads exactly "发送", so a tap while the countdown is showing
		// cannot start a second timer.
		if ("发送".equals(text)) {
			time = 60;
			final Timer timer = new Timer();
			mTimer = timer;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The Timer fires on a background thread; posting to the view keeps the label
					// updates and every read or change of time on the UI thread.
					textView.post(new Runnable() {

						@Override
						public void run() {
							// Ticks come every second after a one-second delay: the first shows
							// "60s后重发" and the sixtieth "1s后重发", so the sixty-first tick, about 61
							// seconds in, re-enables the label.
							if (time <= 0) {
								textView.setEnabled(true);
								textView.setText("发送");
								textView.setTextColor(getResources().getColor(R.color.colorTheme));
								timer.cancel();
							} else {
								textView.setEnabled(false);
								// Post-decrement shows the current value and then lowers it for
								// the next tick.
								textView.setText(String.valueOf(Integer.toString(time--)) + "s后重发");
								textView.setTextColor(getResources().getColor(R.color.colorTextHint));
							}
						}
					});
				}
			}, 1000, 1000);
		}
	}

	@Override
	public void initData() {
		// Focus is requested after 500 ms rather than at once.
		mGridPasswordView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mGridPasswordView.forceInputViewGetFocus();// 弹出键盘
			}
		}, 500);
		mGridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

			@Override
			public void onTextChanged(String psw) {
			}

			@Override
			public void onInputFinish(String psw) {
				// The missing-code case is checked first, so an entry made before any successful
				// send is cleared with a prompt.
				if (TextUtils.isEmpty(code)) {
					AtyUtils.showShort(mActivity, "请先获取验证码", false);
					mGridPasswordView.clearPassword();
				} else if (!TextUtils.equals(code, psw)) {
					AtyUtils.showShort(mActivity, "请输入正确的验证码", false);
					mGridPasswordView.clearPassword();
				} else {
					// Request code 1 is the one onActivityResult matches.
					startActivityForResult(new Intent(mActivity, SetPayPwdActivity2.class).putExtra("type", 0), 1);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// mTimer stays null if no code was ever requested.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SetPayPwdActivity2 always finishes with a non-null empty Intent on success, so this
		// condition holds on its OK results.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
}
