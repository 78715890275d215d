/*
 * Shows the user's account balance and links to recharge, withdrawal, transaction details and an
 * explanatory page. initData sets a placeholder balance, fetches the real one and writes the
 * reply's "result" field straight into the label. Recharge and withdrawal open for result with
 * request code 1. onActivityResult runs initData again when either one returns RESULT_OK with
 * data, so the balance refreshes after money moves.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.MyWebViewActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpannableStringUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountActivity extends ZmActivity implements OnClickListener{

	private TextView tv_account_balance;
	private TextView tv_account_recharge;
	private TextView tv_account_withdrawal;
	private TextView tv_account_details;
	private TextView tv_account_intro;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_account);
	}

	@Override
	public void initView() {
		tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
		tv_account_recharge = (TextView) findViewById(R.id.tv_account_recharge);
		tv_account_withdrawal = (TextView) findViewById(R.id.tv_account_withdrawal);
		tv_account_details = (TextView) findViewById(R.id.tv_account_details);
		tv_account_intro = (TextView) findViewById(R.id.tv_account_intro);
		
		// Builds a two-line label, a heading and a subtitle; the 0.75 proportion and the hint
		// color are set after the subtitle is appended.
		tv_account_intro.setText(SpannableStringUtils.getBuilder("充值提现说明")
				.append("\n").append("充值，提现注意哪些事项").setProportion(0.75f).setForegroundColor(getResources().getColor(R.color.colorTextHint))
				.create());
		
		tv_account_recharge.setOnClickListener(this);
		tv_account_withdrawal.setOnClickListener(this);
		tv_account_details.setOnClickListener(this);
		tv_account_intro.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_account_recharge:
			// Recharge and withdrawal share request code 1, so onActivityResult handles both the
			// same way.
			startActivityForResult(new Intent(mActivity, UserRechargeActivity.class), 1);
			break;
		case R.id.tv_account_withdrawal:
			startActivityForResult(new Intent(mActivity, UserWithdrawalActivity.class), 1);
			break;
		case R.id.tv_account_details:
			// Details and the intro page are not opened for result, so coming back from them does
			// not refresh the balance.
			startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 7));
			break;
		case R.id.tv_account_intro:
			startActivity(new Intent(mActivity, MyWebViewActivity.class).putExtra("type", 3));
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that returns RESULT_OK without an intent does not trigger a refresh.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			initData();
		}
	}

	@Override
	public void initData() {
		// The placeholder stays when there is no network, when the request fails, or when the
		// reply is rejected or cannot be parsed.
		tv_account_balance.setText("0.00");
		// Without a network, nothing is requested and no prompt or message is shown.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid",
					API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(
					API.GetAccount,
					params,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							AtyUtils.i("账户余额", response);
							if (API.filterJson(response)) {
								try {
									JSONObject obj = new JSONObject(response);
									// The result value is shown exactly as the server sends it; no
									// number formatting is done here.
									tv_account_balance.setText(obj
											.getString("result"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Failures are only logged, and the user keeps seeing the placeholder
							// balance.
							AtyUtils.e("账户余额", error);
						}
					}));
		}
	}
}
