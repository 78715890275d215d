/*
 * Lets the user withdraw money to a WeChat account (type 0) or an Alipay account (type 1).
 * initData fetches the withdrawable amount once. onResume reloads the withdrawal account every
 * time the screen comes back, so an account added in AddWithdrawalAccountActivity appears on
 * return. Tapping 提现 checks the account, the entered money and the balance. It then asks for the
 * pay password in SetPayPwdActivity2 under request 3, or offers SetPayPwdActivity1 when no
 * password is stored. Only an OK result with data for request 3 sends the AddWithdrawal request.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.UserWithdrawalAccount;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.fragment.ZmFragment;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.listener.Edit2PointTextWatcher;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddWithdrawalAccountActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SetPayPwdActivity1;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SetPayPwdActivity2;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请提现
 */
public class UserWithdrawalFragment extends ZmFragment implements View.OnClickListener {

	private TextView tv_withdrawal_account;
	private EditText et_withdrawal_money;
	private TextView tv_withdrawal_amount, tv_withdrawal;

	private int type;// 类型（0-微信，1-支付宝）
	/**
	 * Null until the account request returns a list. The 提现 click refuses to continue while this
	 * is null.
	 */
	private UserWithdrawalAccount account;
	/**
	 * Stays 0 until the server answers, so before then any positive money fails the money > amount
	 * check.
	 */
	private double amount;// 可提现金额
	private double money;// 提现金额

	public UserWithdrawalFragment() {
		super();
	}

	public UserWithdrawalFragment(int type) {
		super();
		this.type = type;
	}

	@Override
	public View initFragment(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_withdrawal, null);
	}

	@Override
	public void initView(View view) {
		tv_withdrawal_account = (TextView) view.findViewById(R.id.tv_withdrawal_account);
		et_withdrawal_money = (EditText) view.findViewById(R.id.et_withdrawal_money);
		et_withdrawal_money.addTextChangedListener(new Edit2PointTextWatcher(et_withdrawal_money));
		tv_withdrawal_amount = (TextView) view.findViewById(R.id.tv_withdrawal_amount);
		tv_withdrawal = (TextView) view.findViewById(R.id.tv_withdrawal);

		tv_withdrawal_account.setOnClickListener(this);
		tv_withdrawal.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Shows 0 first. If the request errors or the JSON is rejected, the shown and checked
		// amount stays 0.
		amount = 0.00;
		tv_withdrawal_amount.setText("可提现金额¥ " + AtyUtils.get2Point(amount));
		
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> map = API.getParams("userGuid", API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(API.GetUseAccount, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String json) {
					AtyUtils.i("可提现金额", json);
					if (API.filterJson(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							String result = jsonObject.getString("result");
							// An empty result counts as 0.00. A result of "12.5" sets amount to
							// 12.5, and that value caps what can be withdrawn.
							amount = TextUtils.isEmpty(result) ? 0.00 : Double.parseDouble(result);
							tv_withdrawal_amount.setText("可提现金额¥ " + AtyUtils.get2Point(amount));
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

	@Override
	public void onResume() {
		super.onResume();
		getWithdrawalAccount();
	}

	// 提现账户
	private void getWithdrawalAccount() {
		// Resets the account and its label on every resume, so a stale account is not used while
		// the reload is in progress. The add prompt stays until a response replaces it.
		account = null;
		switch (type) {
		case 0:// 微信
			tv_withdrawal_account.setText("添加微信号");
			break;
		case 1:// 支付宝
			tv_withdrawal_account.setText("添加支付宝号");
			break;
		}
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			String url = null;
			switch (type) {
			case 0:// 微信
				url = API.GetListWXPay;
				break;
			case 1:// 支付宝
				url = API.GetListAliPay;
				break;
			}
			Map<String, String> map = API.getParams("userGuid", API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(url, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String json) {
					AtyUtils.i("提现账户", json);
					if (API.filterJson(json)) {
						List<UserWithdrawalAccount> list = API.parseJson(json, UserWithdrawalAccount.class);
						// Only the first returned account is used. Its t_WXNO or t_ALiNO is shown,
						// depending on type.
						account = list.get(0);
						switch (type) {
						case 0:// 微信
							tv_withdrawal_account.setText(account.t_WXNO);
							break;
						case 1:
							tv_withdrawal_account.setText(account.t_ALiNO);
							break;
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.e("提现账户", error);
				}
			}));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_withdrawal_account:
			// Passes the type and the current account, which is null when none exists. Request
			// code 1 has no case in onActivityResult; onResume picks up the new account instead.
			startActivityForResult(new Intent(mActivity, AddWithdrawalAccountActivity.class)
					.putExtra("type", type).putExtra("account", account), 1);
			break;
		case R.id.tv_withdrawal:// 提现
			if (account == null) {
				AtyUtils.showShort(mActivity, "请添加提现账号", false);
			} else if (AtyUtils.isTextEmpty(et_withdrawal_money)) {
				AtyUtils.showShort(mActivity, "请输入提现金额", false);
			} else {
				// The checks run in order: account, empty input, then the money rules. With amount
				// 12.5, an input of 5 passes, 20 shows 可提现金额不足, and 0 shows 至少提现0.01元.
				money = Double.parseDouble(AtyUtils.getText(et_withdrawal_money));
				if (money <= 0) {
					AtyUtils.showShort(mActivity, "至少提现0.01元", false);
				} else if (money > amount) {
					AtyUtils.showShort(mActivity, "可提现金额不足", false);
				} else {
					// An empty stored "user_pay_pwd" means no password is set. Request code 2 is
					// not handled below, so after setting a password the user taps 提现 again.
					String pay_pwd = (String) SpUtils.getData(mActivity, "user_pay_pwd", "");
					if (TextUtils.isEmpty(pay_pwd)) {
						new DefaultHintDialog(mActivity).showHintDialog("还没有设置支付密码，是否立即设置？", new DefaultHintDialogListener() {
							@Override
							public void clickConfirmButton() {
								startActivityForResult(new Intent(mActivity, SetPayPwdActivity1.class), 2);
							}
						});
					} else {
						startActivityForResult(new Intent(mActivity, SetPayPwdActivity2.class).putExtra("type", 2), 3);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			// Only request 3 leads to a withdrawal. It needs both RESULT_OK and non-null data.
			if (resultCode == Activity.RESULT_OK && data != null) {
				applyWithdrawal();// 申请提现
			}
			break;
		}
	}

	// 申请提现
	private void applyWithdrawal() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在提交提现申请，请稍后...");
			Map<String, String> map = API.getParams("userGuid", API.getUserId());
			// money is formatted with AtyUtils.get2Point. The account Guid goes into wxguid or
			// alipay according to type, and the other one is left blank. "type" is sent as "3" for
			// WeChat and "2" for Alipay.
			map.put("money", AtyUtils.get2Point(money));
			map.put("remark", "");
			switch (type) {
			case 0:// 微信
				map.put("wxguid", account.Guid);
				map.put("alipay", "");
				map.put("type", "3");
				break;
			case 1:// 支付宝
				map.put("wxguid", "");
				map.put("alipay", account.Guid);
				map.put("type", "2");
				break;
			}
			ZmNetUtils.request(new ZmStringRequest(API.AddWithdrawal, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String json) {
					dismissLoading();
					AtyUtils.i("提交提现申请", json);
					if (API.filterJson(json)) {
						AtyUtils.showShort(mActivity, "提交提现申请成功", false);
						// Sets the static ShopAccountRecordFragment.isRefresh flag, then returns
						// RESULT_OK to the host activity and finishes it.
						ShopAccountRecordFragment.isRefresh = true;
						getActivity().setResult(Activity.RESULT_OK, new Intent());
						getActivity().finish();
					} else {
						API.showErrorMsg(mActivity, json);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The loading view is dismissed on the error path as well as on success, so it
					// never stays up after a reply.
					dismissLoading();
					AtyUtils.e("提交提现申请", error);
					AtyUtils.showShort(mActivity, "提交提现申请失败，请稍后再试！", false);
				}
			}));
		} else {
			// With no network, no request is made and no loading is shown.
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

}
