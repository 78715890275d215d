/*
 * Takes a payment password entry and uses it in one of two ways, chosen by the "type" extra: type
 * 0 saves it as the new pay password, while types 1 and 2 verify it with the server. For type 1,
 * the launching intent also carries an account, an amount, a reduce type, an order id and a
 * pre-check flag, and the amount is AES-encoded up front. After the password passes, an optional
 * order check runs before the balance deduction request. Each successful final step returns
 * RESULT_OK with an empty Intent and finishes; failures leave the screen open.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.net.AESUtils;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpUtils;
import cn.melvirio.gouzhangmen.widget.gridpassword.GridPasswordView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class SetPayPwdActivity2 extends ZmActivity {

	private TextView tv_set_pay_pwd;
	private GridPasswordView mGridPasswordView;
	private int type;// 支付密码类型 0-修改支付密码 1-余额支付 2-只验证不支付
	private String accountNo, reduceReward, reduceType, remark;
	private boolean isValidate;// 支付前是否需要验证 true-是 false-否
	private String orderGuid;

	@Override
	public void initIntent(Intent intent) {
		// A missing extra falls back to 0, the password-edit path.
		type = intent.getIntExtra("type", 0);
		if (type == 1) {// 余额支付
			accountNo = intent.getStringExtra("accountNo");
			reduceReward = intent.getStringExtra("reduceReward");
			reduceType = intent.getStringExtra("reduceType");
			isValidate = intent.getBooleanExtra("isValidate", false);
			orderGuid = intent.getStringExtra("orderGuid");
			// 加密 金额-备注
			AESUtils.key = AESUtils.default_key;
			reduceReward = AESUtils.encode(reduceReward);
			// For reduce type "7" the remark from the intent is sent as given; every other type
			// sends the encoding of an empty string.
			if (TextUtils.equals(reduceType, "7")) {
				remark = intent.getStringExtra("remark");
			} else {
				remark = AESUtils.encode("");
			}
		}
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("支付密码").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_set_pay_pwd2);
	}

	@Override
	public void initView() {
		tv_set_pay_pwd = (TextView) findViewById(R.id.tv_set_pay_pwd);
		// Any type above 0 changes the prompt to ask for the existing payment password.
		if (type > 0) {
			tv_set_pay_pwd.setText("请输入支付密码");
		}
		mGridPasswordView = (GridPasswordView) findViewById(R.id.mGridPasswordView);
		mGridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

			@Override
			public void onTextChanged(String psw) {
			}

			@Override
			public void onInputFinish(String psw) {
				// Type 0 saves the entry; every other value is sent for verification.
				if (type == 0) {
					editPayPwd(psw);
				} else {
					validatePay(psw);
				}
			}
		});
	}

	protected void editPayPwd(final String psw) {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在修改支付密码，请稍后...");
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			params.put("payPwd", psw);
			// An empty old password is sent, so this request only sets the new value.
			params.put("oldPayPwd", "");
			ZmNetUtils.request(new ZmStringRequest(API.EditPayPwd,
					params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("修改支付密码", response);
					if (API.filterJson(response)) {
						AtyUtils.showShort(mActivity, "修改支付密码成功", false);
						SpUtils.putData(mActivity, "user_pay_pwd", "1");// 只记是否已设置，不存密码或其摘要
						// The empty Intent satisfies SetPayPwdActivity1's non-null data check, so
						// that screen closes too.
						setResult(RESULT_OK, new Intent());
						finish();
					} else {
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.e("修改支付密码", error);
					AtyUtils.showShort(mActivity, "修改支付密码失败，请稍后再试！", false);
				}
			}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	protected void validatePay(final String psw) {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在验证支付密码，请稍后...");
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			params.put("userPayPwd", psw);
			ZmNetUtils.request(new ZmStringRequest(API.ValidatePay,
					params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("验证支付密码", response);
					if (API.filterJson(response)) {
						// Type 1 goes on to the deduction; type 2 only needed the check, so it
						// returns OK here.
						switch (type) {
						case 1:
							reduceAccount();
							break;
						case 2:
							setResult(RESULT_OK, new Intent());
							finish();
							break;
						default:
							break;
						}
					} else {
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.e("验证支付密码", error);
				}
			}));
		}
	}

	protected void reduceAccount() {
		// When the flag is set, payAccount runs only after the order check succeeds; otherwise it
		// runs directly.
		if (isValidate) {
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				Map<String, String> params = API.getParams("orderGuid", orderGuid);
				// No loading dialog is shown for this pre-check; payAccount shows its own.
				ZmNetUtils.request(new ZmStringRequest(
						API.ValidatePayUserOrder, params,
						new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						AtyUtils.i("支付前验证", response);
						if (API.filterJson(response)) {
							payAccount();
						} else {
							API.showErrorMsg(mActivity, response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AtyUtils.i("支付前验证", error.toString());
						AtyUtils.showShort(mActivity, "支付验证失败，请重试", false);
					}
				}));
			} else {
				ZmNetUtils.setNetworkConnect(mActivity);
			}
		} else {
			payAccount();
		}
	}

	private void payAccount() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在支付，请稍后...");
			// reduceReward already holds the value encoded in initIntent, and the intent's
			// reduceType is sent under the key "type".
			Map<String, String> params = API.getParams("accountNo", accountNo);
			params.put("userGuid", API.getUserId());
			params.put("reduceReward", reduceReward);
			params.put("remark", remark);
			params.put("type", reduceType);
			// Every parameter is logged before sending, the encoded amount and remark included.
			for (String key : params.keySet()) {
				AtyUtils.i("余额支付-->" + key, params.get(key));
			}
			ZmNetUtils.request(new ZmStringRequest(
					API.ReduceAccount, params,
					new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("余额支付", response);
					if (API.filterJson(response)) {
						AtyUtils.showShort(mActivity, "支付成功", false);
						setResult(RESULT_OK, new Intent());
						finish();
					} else {
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.e("余额支付", error);
					AtyUtils.showShort(mActivity, "支付失败，请稍后再试！", false);
				}
			}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	@Override
	public void initData() {
		// The same 500 ms delay as the first screen before the keyboard is forced open.
		mGridPasswordView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mGridPasswordView.forceInputViewGetFocus();// 弹出键盘
			}
		}, 500);
	}
}
