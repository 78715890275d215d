/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): billing that can't be had. A payment
 * answers unpaid: resultStatus "6001" (the user cancelled). Only test code may call
 * setTestPaid(true) to make it answer "9000" (paid). No merchant key is read or made.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static volatile boolean testPaid;

	/** 只供测试代码调用：true时支付结果为已支付（9000） */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * @param orderInfo 订单信息
	 * @return resultStatus、result、memo
	 */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		if (testPaid) {
			result.put("resultStatus", "9000");
			result.put("memo", "");
		} else {
			result.put("resultStatus", "6001");
			result.put("memo", "用户中途取消");
		}
		result.put("result", "");
		return result;
	}
}
