/*
 * Owns one lazily created Volley RequestQueue, built from the application context, and adds
 * requests to it. It also offers a connectivity check and a toast for when that check fails.
 */
package cn.melvirio.gouzhangmen.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.melvirio.gouzhangmen.app.ZmApplication;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的请求队列与网络状态
 */
public class ZmNetUtils {

	private static RequestQueue mQueue;

	/**
	 * synchronized so two first callers cannot build two queues. ZmApplication.appContext must be
	 * set before the first request.
	 */
	public static synchronized RequestQueue getRequestQueue() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(ZmApplication.appContext);
		}
		return mQueue;
	}

	public static void request(Request<?> request) {
		getRequestQueue().add(request);
	}

	/** 是否有可用网络 */
	public static boolean isNetworkConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means no connection at all; an active network that is still
		// connecting also counts as not connected.
		return info != null && info.isConnected();
	}

	/** 无网络时提示设置网络 */
	public static void setNetworkConnect(Context context) {
		AtyUtils.showShort(context, "网络未连接，请检查网络设置", false);
	}
}
