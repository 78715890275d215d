/*
 * Alipay app payment. payV2 builds an unsigned order string, runs PayTask on a new thread and
 * treats resultStatus "9000" as success. It posts the matching listener call to the main looper.
 * Any other status, including a missing one, is reported as failure.
 */
package cn.melvirio.gouzhangmen.alipay2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付宝支付（APP支付 alipay.trade.app.pay），结果在主线程回调OnAliPayV2ResultListener
 */
public class AliPayV2 {

	/** 支付宝分配的APPID：代码未带商户数据，为空 */
	public static final String APPID = "";

	private Activity mActivity;
	private OnAliPayV2ResultListener listener;
	/**
	 * The handler is bound to the main looper, so callbacks run on the UI thread whichever thread
	 * the payment ran on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AliPayV2(Activity activity) {
		this.mActivity = activity;
	}

	public void setOnAliPayV2ResultListener(OnAliPayV2ResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 支付宝支付
	 * 
	 * @param totalAmount 订单金额（元）
	 * @param subject 商品标题
	 * @param body 商品描述
	 * @param outTradeNo 商户订单号
	 * @param notifyUrl 服务器异步通知地址
	 */
	public void payV2(String totalAmount, String subject, String body, String outTradeNo, String notifyUrl) {
		final String orderInfo = buildOrderInfo(totalAmount, subject, body, outTradeNo, notifyUrl);
		// 支付请求须在子线程中调用
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
				// 9000：订单支付成功
				final boolean isSuccess = TextUtils.equals(result.get("resultStatus"), "9000");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read when the result arrives, so setting it after payV2
						// but before completion still works; with no listener the result is
						// dropped.
						if (listener != null) {
							if (isSuccess) {
								listener.aliPayV2Success();
							} else {
								listener.aliPayV2Failed();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 订单信息：按参数名排序、值经URL编码后以&连接。签名须商户私钥，代码未带，故不签名
	 */
	private String buildOrderInfo(String totalAmount, String subject, String body, String outTradeNo,
			String notifyUrl) {
		JSONObject bizContent = new JSONObject();
		bizContent.put("timeout_express", "30m");
		bizContent.put("product_code", "QUICK_MSECURITY_PAY");
		bizContent.put("total_amount", totalAmount);
		bizContent.put("subject", subject);
		bizContent.put("body", body);
		bizContent.put("out_trade_no", outTradeNo);
		// TreeMap orders the keys alphabetically: app_id, biz_content, charset, method,
		// notify_url, timestamp, version.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("app_id", APPID);
		params.put("biz_content", bizContent.toJSONString());
		params.put("charset", "utf-8");
		params.put("method", "alipay.trade.app.pay");
		params.put("notify_url", notifyUrl);
		// The timestamp uses the device's local clock and time zone.
		params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		params.put("version", "1.0");
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// Each value must be non-null for URLEncoder.encode, and a space is encoded as
				// "+".
				sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this conversion to an unchecked exception is not
			// expected to run.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	public interface OnAliPayV2ResultListener {

		void aliPayV2Success();

		void aliPayV2Failed();
	}
}
