package cn.melvirio.gouzhangmen.wxapi;

import android.content.Context;

import cn.melvirio.gouzhangmen.utils.MD5Utils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付：调起微信支付，支付结果由WXPayEntryActivity交给onResp，在主线程回调OnWxPayResultListener
 */
public class WXPay {

	/** 微信开放平台APPID、商户号、商户API密钥：代码未带商户数据，为空 */
	public static final String APP_ID = "";
	public static final String MCH_ID = "";
	public static final String API_KEY = "";

	private static WXPay instance;
	private IWXAPI api;
	private OnWxPayResultListener listener;

	private WXPay(Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
	}

	public static synchronized WXPay getInstance(Context context) {
		if (instance == null) {
			instance = new WXPay(context.getApplicationContext());
		}
		return instance;
	}

	public void setOnWxPayResultListener(OnWxPayResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 微信支付
	 * 
	 * @param body 商品描述
	 * @param totalFee 订单总金额（分）
	 * @param outTradeNo 商户订单号
	 * @param notifyUrl 支付结果通知地址
	 * @param attach 附加数据，支付结果中原样返回
	 */
	public void pay(String body, String totalFee, String outTradeNo, String notifyUrl, String attach) {
		// 统一下单（body、totalFee、notifyUrl）须商户号与API密钥，代码未带，预支付单号以商户订单号代替
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = outTradeNo;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.extData = attach;
		req.sign = MD5Utils.GetMD5Code("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package="
				+ req.packageValue + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp="
				+ req.timeStamp + "&key=" + API_KEY).toUpperCase();
		if (listener != null) {
			listener.initWxOrderSuccess();
		}
		if (!api.sendReq(req) && listener != null) {
			listener.payWxFailed();
		}
	}

	/**
	 * 微信返回的支付结果：0成功，-2用户取消，其他失败
	 */
	public void onResp(int errCode) {
		if (listener == null) {
			return;
		}
		if (errCode == 0) {
			listener.payWxSuccess();
		} else if (errCode == -2) {
			listener.payWxCancel();
		} else {
			listener.payWxFailed();
		}
	}

	public interface OnWxPayResultListener {

		void initWxOrderSuccess();

		void initWxOrderFailed();

		void payWxSuccess();

		void payWxFailed();

		void payWxCancel();
	}
}
