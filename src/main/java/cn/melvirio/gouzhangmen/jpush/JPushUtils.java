/*
 * A single shared wrapper around JPushInterface. init must run first, because it stores the
 * application context that every other method hands to the push SDK. setAlias tags each alias set
 * or delete with its own increasing sequence number.
 */
package cn.melvirio.gouzhangmen.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送工具类，在Application中init之后使用
 */
public class JPushUtils {

	private static JPushUtils instance;
	private Context context;
	// 设置、删除别名的请求序号
	private int sequence;

	private JPushUtils() {
	}

	public static synchronized JPushUtils getInstance() {
		if (instance == null) {
			instance = new JPushUtils();
		}
		return instance;
	}

	/**
	 * 初始化极光推送
	 */
	public void init(Context context, boolean isDebug) {
		// Before init, context is null for getRegistrationID, the push on/off methods and
		// setAlias.
		this.context = context.getApplicationContext();
		JPushInterface.setDebugMode(isDebug);
		JPushInterface.init(this.context);
	}

	/**
	 * 获取设备注册ID（机身码）
	 */
	public String getRegistrationID() {
		return JPushInterface.getRegistrationID(context);
	}

	/**
	 * 是否接收推送消息
	 */
	public boolean getIsAllowedToPush() {
		return !JPushInterface.isPushStopped(context);
	}

	public void setIsAllowedToPush(boolean isAllowed) {
		if (isAllowed) {
			JPushInterface.resumePush(context);
		} else {
			JPushInterface.stopPush(context);
		}
	}

	/**
	 * 设置别名，为空时删除别名
	 */
	public void setAlias(String alias) {
		// The counter is incremented before each call, so the first alias request uses 1 and every
		// later one gets the next number.
		sequence++;
		// A null or zero-length alias takes the delete branch; any other text is set as the alias.
		if (TextUtils.isEmpty(alias)) {
			JPushInterface.deleteAlias(context, sequence);
		} else {
			JPushInterface.setAlias(context, sequence, alias);
		}
	}
}
