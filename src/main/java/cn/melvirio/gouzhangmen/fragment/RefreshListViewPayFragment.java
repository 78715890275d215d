/*
 * Adds a payment flow to the paged list screen. After the base setup, initView creates the two
 * payment helpers and the pay-type dialog and registers itself as listener on each. The dialog
 * reports a choice through getPayType. Depending on isValidate, that either asks the server to
 * check the order first (checkToPay) or goes straight to startToPay, which dispatches on type. A
 * success report from either helper, or an OK result for request 888, reloads the list from page 1
 * through onRefresh.
 */
package cn.melvirio.gouzhangmen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.melvirio.gouzhangmen.alipay2.AliPayV2;
import cn.melvirio.gouzhangmen.alipay2.AliPayV2.OnAliPayV2ResultListener;
import cn.melvirio.gouzhangmen.dialog.PayTypeDialog;
import cn.melvirio.gouzhangmen.dialog.PayTypeDialog.OnPayTypeListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SetPayPwdActivity2;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.wxapi.WXPay;
import cn.melvirio.gouzhangmen.wxapi.WXPay.OnWxPayResultListener;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.Map;

public abstract class RefreshListViewPayFragment<T> extends RefreshListViewFragment<T>
			implements OnAliPayV2ResultListener, OnWxPayResultListener, OnPayTypeListener {

	protected AliPayV2 mAliPay;
	protected WXPay mWXPay;
	protected PayTypeDialog dialogPay;
	
	/**
	 * Values from the latest getPayType call, kept as fields for subclasses; startToPay receives
	 * its own copies as arguments.
	 */
	public boolean isValidate;
	public String orderGuid;

	@Override
	public void initView(View view) {
		super.initView(view);

		mAliPay = new AliPayV2(getActivity());
		mAliPay.setOnAliPayV2ResultListener(this);

		mWXPay = WXPay.getInstance(getActivity());
		mWXPay.setOnWxPayResultListener(this);

		dialogPay = new PayTypeDialog(getActivity());
		dialogPay.setOnPayTypeListener(this);
	}
	
	@Override
	public void getPayType(int type, double money, String billnumber, String reduceType, boolean isValidate, String orderGuid, String remark) {
		this.isValidate = isValidate;
		this.orderGuid = orderGuid;
		if(isValidate){
			checkToPay(type, money, billnumber, reduceType, isValidate, orderGuid, remark);
		}else{
			startToPay(type, money, billnumber, reduceType, isValidate, orderGuid, remark);
		}
	}
	
	/**
	 * 支付前验证
	 */
	private void checkToPay(final int type, final double money, final String billnumber, final String reduceType, final boolean isValidate, final String orderGuid, final String remark){
		// Without a network, the settings prompt is shown and no payment starts.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("orderGuid", orderGuid);
			ZmNetUtils.request(new ZmStringRequest(API.ValidatePayUserOrder, params, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					AtyUtils.i("支付前验证", response);
					// Payment starts only when filterJson accepts the response; otherwise the
					// response goes to showErrorMsg and nothing is paid.
					if (API.filterJson(response)) {
						startToPay(type, money, billnumber, reduceType, isValidate, orderGuid, remark);
					}else{
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.i("支付前验证", error.toString());
					AtyUtils.showShort(mActivity, "支付前验证失败，请稍后重试", false);
				}
			}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}
	
	private void startToPay(int type, double money, String billnumber, String reduceType, boolean isValidate, String orderGuid, String remark){
		// Types other than 1, 2 and 3 do nothing.
		switch (type) {
		case 1:// 微信支付
			// Converts yuan to whole fen with rounding. 12.34 * 100 can come out as 1233.999…, and
			// adding 0.5 before truncation gives 1234.
			int total_fee = (int) ((money * 100) + 0.5);// 订单总金额（分）
			mWXPay.pay("支付：" + AtyUtils.get2Point(money) + "元", total_fee + "", billnumber,
					API.NOTIFY_URL_WX, "");
			break;
		case 2:// 支付宝支付
			mAliPay.payV2(AtyUtils.get2Point(money), "支付", "支付："
					+ AtyUtils.get2Point(money) + "元", billnumber, API.NOTIFY_URL_ALI);
			break;
		case 3:// 余额支付
			// Request code 888 is matched in onActivityResult; the extras carry the order details
			// and type 1.
			startActivityForResult(new Intent(mActivity, SetPayPwdActivity2.class)
			.putExtra("accountNo", billnumber)
			.putExtra("reduceType", reduceType)
			.putExtra("reduceReward", AtyUtils.get2Point(money))
			.putExtra("isValidate", isValidate)
			.putExtra("orderGuid", orderGuid)
			.putExtra("remark", remark)
			.putExtra("type", 1), 888);
			break;
		}
	}
	
	@Override
	public void onDismiss(boolean isConfirm) {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries data closes the dialog and reloads; a cancel or a null
		// intent leaves both as they are.
		if (requestCode == 888 && resultCode == Activity.RESULT_OK && data != null) {
			dialogPay.dismissDialog();
			onRefresh();
		}
	}

	@Override
	public void initWxOrderSuccess() {
		// Swaps the order-creation loading for a payment loading; payWxSuccess, payWxFailed and
		// payWxCancel each dismiss it.
		dismissLoading();
		AtyUtils.showShort(mActivity, "生成预支付订单成功", false);
		showLoading("正在支付，请稍后...");
	}

	@Override
	public void initWxOrderFailed() {
		dismissLoading();
		AtyUtils.showShort(mActivity, "生成预支付订单失败", false);
	}

	@Override
	public void payWxSuccess() {
		dismissLoading();
		AtyUtils.showShort(mActivity, "支付成功", false);
		// Reloads from page 1, clearing the list first, so the rows are fetched again after
		// payment.
		onRefresh();
	}

	@Override
	public void payWxFailed() {
		dismissLoading();
		AtyUtils.showShort(mActivity, "支付失败", false);
	}

	@Override
	public void payWxCancel() {
		dismissLoading();
		AtyUtils.showShort(mActivity, "支付取消", false);
	}

	@Override
	public void aliPayV2Success() {
		dismissLoading();
		AtyUtils.showShort(mActivity, "支付成功", false);
		onRefresh();
	}

	@Override
	public void aliPayV2Failed() {
		dismissLoading();
		AtyUtils.showShort(mActivity, "支付失败", false);
	}
}
