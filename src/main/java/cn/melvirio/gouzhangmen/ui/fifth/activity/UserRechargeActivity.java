/*
 * A recharge screen. A grid of six preset amounts fills the amount field, and that field alone
 * decides the amount. The confirm button validates the field and posts a charge request with the
 * amount as addReward. On success it hands the returned charge number and payable amount to
 * ZmPayActivity's getPayType, together with the chosen pay type. A loading dialog covers the
 * request and is closed in both the success and the error callback.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmPayActivity;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmHolder;
import cn.melvirio.gouzhangmen.bean.ChargeBean;
import cn.melvirio.gouzhangmen.bean.RechargeMoney;
import cn.melvirio.gouzhangmen.listener.Edit2PointTextWatcher;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 账户充值：选择或输入金额、选择微信或支付宝，生成充值单后支付，支付成功后返回RESULT_OK
 */
public class UserRechargeActivity extends ZmPayActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private GridView mGridView;
	private EditText et_recharge_money;
	private RadioGroup mRadioGroup;
	private TextView tv_recharge_ok;

	/**
	 * Each entry holds an amount string and an isSelected flag that decides how its grid cell
	 * looks.
	 */
	private List<RechargeMoney> moneyList;
	private RechargeMoneyAdapter adapter;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("充值").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_recharge);
	}

	@Override
	public void initView() {
		mGridView = (GridView) findViewById(R.id.mGridView);
		et_recharge_money = (EditText) findViewById(R.id.et_recharge_money);
		// The watcher keeps the field a number with at most two decimals before recharge calls
		// parseDouble. For example, "." becomes "0.", which parses as 0.0.
		et_recharge_money.addTextChangedListener(new Edit2PointTextWatcher(et_recharge_money));
		mRadioGroup = (RadioGroup) findViewById(R.id.mRadioGroup);
		tv_recharge_ok = (TextView) findViewById(R.id.tv_recharge_ok);
		tv_recharge_ok.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		moneyList = new ArrayList<RechargeMoney>();
		// Preset amounts in yuan; the adapter appends the unit.
		String[] amounts = { "10", "20", "50", "100", "200", "500" };
		for (String amount : amounts) {
			RechargeMoney money = new RechargeMoney();
			money.amount = amount;
			moneyList.add(money);
		}
		adapter = new RechargeMoneyAdapter(mActivity, moneyList);
		mGridView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 选中的金额填入输入框，充值金额以输入框为准
		for (int i = 0; i < moneyList.size(); i++) {
			// Every other cell is cleared, so after a click exactly the clicked cell is
			// highlighted.
			moneyList.get(i).isSelected = i == position;
		}
		adapter.notifyDataSetChanged();
		// The highlight stays even if the field is later edited by hand; the field's text is what
		// gets charged.
		et_recharge_money.setText(moneyList.get(position).amount);
		// Moves the cursor to the end, so typing continues after the preset, for example after
		// "50".
		et_recharge_money.setSelection(et_recharge_money.getText().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_recharge_ok:
			recharge();
			break;
		}
	}

	private void recharge() {
		// The empty check comes first, so parseDouble never sees empty text.
		if (AtyUtils.isTextEmpty(et_recharge_money)) {
			AtyUtils.showShort(mActivity, "请选择或输入充值金额", false);
		} else {
			double money = Double.parseDouble(AtyUtils.getText(et_recharge_money));
			// 0 or "0." lands here with the minimum-amount message; every preset amount passes
			// this check.
			if (money <= 0d) {
				AtyUtils.showShort(mActivity, "充值金额至少为0.01元", false);
			} else if (ZmNetUtils.isNetworkConnect(mActivity)) {
				// 1微信 2支付宝，与ZmPayActivity的支付类型相同
				final int payType = mRadioGroup.getCheckedRadioButtonId() == R.id.rb_pay_ali ? 2 : 1;
				// payType is 2 only when rb_pay_ali is checked. Any other button, or no checked
				// button (-1), gives 1.
				showLoading("正在生成充值订单，请稍后...");
				Map<String, String> params = API.getParams("userGuid", API.getUserId());
				// The amount is sent as formatted by get2Point.
				params.put("addReward", AtyUtils.get2Point(money));
				ZmNetUtils.request(new ZmStringRequest(API.Charge, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Dismissed first in both callbacks, so the dialog closes whatever the
						// outcome.
						dismissLoading();
						AtyUtils.i("充值", response);
						if (API.filterJson(response)) {
							// 充值单号和应付金额
							ChargeBean charge = API.parseJson(response, ChargeBean.class).get(0);
							// Only the first parsed ChargeBean is used. Its payMoney is parsed as
							// a double and its NO is passed as the order number to pay.
							getPayType(payType, Double.parseDouble(charge.payMoney), charge.NO, "", false, "", "");
						} else {
							// When filterJson rejects the reply, the server's message is shown and
							// no payment starts.
							API.showErrorMsg(mActivity, response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						AtyUtils.e("充值", error);
						AtyUtils.showShort(mActivity, "充值失败，请稍后再试！", false);
					}
				}));
			} else {
				ZmNetUtils.setNetworkConnect(mActivity);
			}
		}
	}

	/**
	 * An inner, non-static class, so init can call the enclosing Activity's getResources.
	 */
	public class RechargeMoneyAdapter extends ZmAdapter<RechargeMoney> {

		public RechargeMoneyAdapter(Context mContext, List<RechargeMoney> itemList) {
			super(mContext, itemList);
		}

		@Override
		public int setLayout() {
			return R.layout.item_recharge_money;
		}

		@Override
		public void init(ZmHolder zmHolder, RechargeMoney money, int position) {
			TextView tv_recharge_money = zmHolder.getView(R.id.tv_recharge_money);
			tv_recharge_money.setText(money.amount + "元");
			// Both branches set the background and the text color, so a recycled cell never keeps
			// the previous item's look.
			if (money.isSelected) {
				tv_recharge_money.setBackgroundResource(R.drawable.shape_solid_white_5dp_stroke_theme);
				tv_recharge_money.setTextColor(getResources().getColor(R.color.colorTheme));
			} else {
				tv_recharge_money.setBackgroundResource(R.drawable.shape_solid_white_5dp_stroke_divider);
				tv_recharge_money.setTextColor(getResources().getColor(R.color.colorText));
			}
		}
	}
}
