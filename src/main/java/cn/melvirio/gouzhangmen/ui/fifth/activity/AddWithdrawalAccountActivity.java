/*
 * Form for adding or editing a withdrawal account of the kind chosen by the type extra, where 0
 * labels it a WeChat account and 1 an Alipay account. When an account object is passed in,
 * initData switches method to modify, keeps its Guid and fills the fields from it; otherwise
 * method stays add with an empty guid. The submit button validates the account, mobile and real
 * name. It then posts to the WeChat or Alipay endpoint according to type and, on success, returns
 * RESULT_OK and closes.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.bean.UserWithdrawalAccount;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * 添加提现账号
 * 
 */
public class AddWithdrawalAccountActivity extends ZmActivity {

	/**
	 * 0 selects the WeChat labels and endpoint, 1 selects Alipay; read from the Intent with
	 * default 0.
	 */
	private int type;
	/**
	 * Non-null only when editing; its presence is what turns the request into a modify.
	 */
	private UserWithdrawalAccount account;

	private TextView tv_account_ali;
	private EditText et_account_ali;
	private EditText et_account_phone;
	private EditText et_account_name;
	private TextView tv_add_account;

	private String method = "add";// 添加传add，修改传modify
	/**
	 * Id of the account being modified; sent empty when adding.
	 */
	private String guid = "";

	@Override
	public void initIntent(Intent intent) {
		type = intent.getIntExtra("type", 0);
		account = (UserWithdrawalAccount) intent.getSerializableExtra("account");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("填写账号").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_add_withdrawal_account);
	}

	@Override
	public void initView() {
		tv_account_ali = (TextView) findViewById(R.id.tv_account_ali);
		et_account_ali = (EditText) findViewById(R.id.et_account_ali);
		et_account_phone = (EditText) findViewById(R.id.et_account_phone);
		et_account_name = (EditText) findViewById(R.id.et_account_name);
		tv_add_account = (TextView) findViewById(R.id.tv_add_account);
		tv_add_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addWithdrawalAccount();
			}
		});
		// Only the label and hint change with type; the same field holds either kind of account
		// number.
		switch (type) {
		case 0:
			tv_account_ali.setText("微  信  号");
			et_account_ali.setHint("请输入微信账号");
			break;
		case 1:
			tv_account_ali.setText("支  付  宝");
			et_account_ali.setHint("请输入支付宝账号");
			break;
		}
	}

	@Override
	public void initData() {
		if (account != null) {
			method = "modify";
			guid = account.Guid;
			switch (type) {
			case 0:
				et_account_ali.setText(account.t_WXNO);
				break;
			case 1:
				et_account_ali.setText(account.t_ALiNO);
				break;
			}
			et_account_phone.setText(account.t_Mobile);
			et_account_name.setText(account.t_RealName);
			// Moves the cursor to the end of the prefilled account text.
			et_account_ali.setSelection(et_account_ali.getText().length());
		}
	}

	/**
	 * Checks run in order and stop at the first failure: account present, mobile present, mobile
	 * format per AtyUtils.isMobile, then real name.
	 */
	private void addWithdrawalAccount() {
		String url = null;
		Map<String, String> params = null;
		if (AtyUtils.isTextEmpty(et_account_ali)) {
			AtyUtils.showShort(mActivity, "请输入账号", false);
		} else if (AtyUtils.isTextEmpty(et_account_phone)) {
			AtyUtils.showShort(mActivity, "请输入手机号", false);
		} else if (!AtyUtils.isMobile(AtyUtils.getText(et_account_phone))) {
			AtyUtils.showShort(mActivity, "请输入正确的手机号", false);
		} else if (AtyUtils.isTextEmpty(et_account_name)) {
			AtyUtils.showShort(mActivity, "请输入真实姓名", false);
		} else {
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				showLoading("正在添加提现账号，请稍后...");
				// Type decides both the endpoint and the key of the account parameter, wxNO or
				// aliNO; the remaining parameters are shared.
				switch (type) {
				case 0:
					url = API.AddOrModifyWXPay;
					params = API.getParams("wxNO", AtyUtils.getText(et_account_ali));
					break;
				case 1:
					url = API.AddOrModifyAliPay;
					params = API.getParams("aliNO", AtyUtils.getText(et_account_ali));
					break;
				}
				params.put("userGuid", API.getUserId());
				params.put("mobile", AtyUtils.getText(et_account_phone));
				params.put("realName", AtyUtils.getText(et_account_name));
				// method and guid tell the endpoint whether to add or update, and which record.
				// For example, editing sends modify with the account's Guid, while adding sends
				// add with an empty guid.
				params.put("method", method);
				params.put("guid", guid);
				ZmNetUtils.request(new ZmStringRequest(url, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						dismissLoading();
						AtyUtils.i("添加提现账号", result);
						if (API.filterJson(result)) {
							AtyUtils.showShort(mActivity, "添加提现账号成功", false);
							setResult(RESULT_OK, new Intent());
							finish();
						} else {
							API.showErrorMsg(mActivity, result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						AtyUtils.e("添加提现账号", error);
						AtyUtils.showShort(mActivity, "添加提现账号失败，请稍后再试！", false);
					}
				}));
			} else {
				ZmNetUtils.setNetworkConnect(mActivity);
			}
		}
	}
}
