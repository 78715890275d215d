/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory): billing that
 * can't be had. Like WeChat, a sent PayReq is answered by starting the app's
 * <package>.wxapi.WXPayEntryActivity with the answer in the intent, which handleIntent hands to
 * the activity's IWXAPIEventHandler. The answer is unpaid: errCode -2 (user cancel). Only test
 * code may call setTestPaid(true) to make it answer 0 (paid). No merchant key is read or made.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

	private static volatile boolean testPaid;

	/** 只供测试代码调用：true时支付结果为已支付（errCode 0） */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StubWXAPI(context.getApplicationContext());
	}

	private static class StubWXAPI implements IWXAPI {

		private final Context context;

		StubWXAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			PayReq payReq = (PayReq) req;
			String pkg = context.getPackageName();
			Intent intent = new Intent()
					.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("_wxapi_command_type", PayReq.COMMAND_PAY_BY_WX)
					.putExtra("_wxapi_baseresp_errcode", testPaid ? 0 : -2)
					.putExtra("_wxapi_payresp_prepayid", payReq.prepayId)
					.putExtra("_wxapi_payresp_extdata", payReq.extData);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != PayReq.COMMAND_PAY_BY_WX) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
			resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
			resp.extData = intent.getStringExtra("_wxapi_payresp_extdata");
			handler.onResp(resp);
			return true;
		}
	}
}
