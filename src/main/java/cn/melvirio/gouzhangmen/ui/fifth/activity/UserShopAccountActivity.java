/*
 * Shows a shop's withdrawable balance, account balance and paid commission, with a record list
 * fragment below and links to the withdrawal and full record screens. Each onResume resets the
 * three figures to zero placeholders and fires three independent requests keyed by the current
 * user id. Each response, if accepted by API.filterJson, overwrites only its own label. Because
 * the requests are issued on every resume, coming back from the withdrawal screen refreshes the
 * balances.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.UserShopAccountInfoFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpannableStringUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserShopAccountActivity extends ZmActivity implements View.OnClickListener {

	/**
	 * Three amount labels, each written by exactly one of the getShopAccount methods below.
	 */
	private TextView tv_shop_withdrawl_balance, tv_shop_balance, tv_shop_balance_pay;
	private Fragment fragment;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_shop_account);
	}

	@Override
	public void initView() {
		tv_shop_withdrawl_balance = (TextView) findViewById(R.id.tv_shop_withdrawl_balance);
		tv_shop_balance = (TextView) findViewById(R.id.tv_shop_balance);
		tv_shop_balance_pay = (TextView) findViewById(R.id.tv_shop_balance_pay);
		
		findViewById(R.id.tv_shop_withdrawl).setOnClickListener(this);
		findViewById(R.id.ll_shop_account_record).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_shop_withdrawl:
			// Request code 1 is set, but this class refreshes balances through onResume rather
			// than a result callback.
			startActivityForResult(new Intent(mActivity, UserWithdrawalActivity.class), 1);
			break;
		case R.id.ll_shop_account_record:
			startActivity(new Intent(mActivity, UserShopAccountInfoActivity.class));
			break;
		}
	}

	@Override
	public void initData() {
		// The fragment is built with the string argument "30" and placed into the fl_fragment
		// container, replacing whatever it held.
		fragment = new UserShopAccountInfoFragment("30");
		if (fragment != null) {
			mFragmentManager.beginTransaction().replace(R.id.fl_fragment, fragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The three requests are independent and may answer in any order. Each response touches
		// only its own label, so their order does not matter.
		getShopAccount1();
		getShopAccount2();
		getShopAccount3();
	}

	/**
	 * The withdrawable balance is drawn with the fraction and currency suffix at 0.6 proportion,
	 * so the integer part stands out; the placeholder uses the same split.
	 */
	private void getShopAccount1() {
		tv_shop_withdrawl_balance.setText(SpannableStringUtils.getBuilder("0")
				.append(".00元").setProportion(0.6f).create());
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(API.GetUseAccount, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String json) {
					AtyUtils.i("可提现金额", json);
					if (API.filterJson(json)) {
						try {
							String result = new JSONObject(json).getString("result");
							// The value is split at the first dot: "123.45" becomes "123" at full
							// size and ".45元" shrunk. "88" has no dot and becomes "88" plus
							// ".00元". A value such as ".5" gives an empty integer part.
							if (result.contains(".")) {
								tv_shop_withdrawl_balance.setText(SpannableStringUtils.getBuilder(result.substring(0, result.indexOf(".")))
										.append(result.substring(result.indexOf(".")) + "元").setProportion(0.6f).create());
							} else {
								tv_shop_withdrawl_balance.setText(SpannableStringUtils.getBuilder(result)
										.append(".00元").setProportion(0.6f).create());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.e("可提现金额", error);
				}
			}));
		}
	}
	
	/**
	 * The account balance is shown as plain text, with "0.00" until a response arrives.
	 */
	private void getShopAccount2() {
		tv_shop_balance.setText("0.00");
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(API.GetAccount, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String json) {
					AtyUtils.i("账户余额", json);
					if (API.filterJson(json)) {
						try {
							tv_shop_balance.setText(new JSONObject(json).getString("result"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.e("账户余额", error);
				}
			}));
		}
	}
	
	/**
	 * Paid commission follows the same pattern as the account balance but reads from the GetFee
	 * endpoint.
	 */
	private void getShopAccount3() {
		tv_shop_balance_pay.setText("0.00");
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(API.GetFee, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String json) {
					AtyUtils.i("支付佣金", json);
					if (API.filterJson(json)) {
						try {
							tv_shop_balance_pay.setText(new JSONObject(json).getString("result"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.e("支付佣金", error);
				}
			}));
		}
	}
}
