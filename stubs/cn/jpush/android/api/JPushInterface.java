/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): a push service that can't be
 * had. init registers the install once: the registration id is made then and kept in this app's
 * SharedPreferences, so it stays the same for the install. Stopping push and the alias are kept
 * there too. No message is ever pushed.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

	private static final String PREFS = "jpush_stub";
	private static boolean debug;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void init(Context context) {
		SharedPreferences sp = prefs(context);
		if (!sp.contains("registration_id")) {
			String rid = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			sp.edit().putString("registration_id", rid).apply();
		}
		if (debug) {
			Log.d("JPush", "registration id " + sp.getString("registration_id", ""));
		}
	}

	/** 未注册（未调用init）时为空字符串 */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString("registration_id", "");
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).apply();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	public static void setAlias(Context context, int sequence, String alias) {
		prefs(context).edit().putString("alias", alias).apply();
	}

	public static void deleteAlias(Context context, int sequence) {
		prefs(context).edit().remove("alias").apply();
	}
}
