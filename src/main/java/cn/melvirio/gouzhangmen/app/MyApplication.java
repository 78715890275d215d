/*
 * Concrete Application that keeps location and region data in process-wide static fields. Its
 * initApplication runs at the end of the parent's onCreate and starts the push, map and share
 * SDKs, then switches debug mode off.
 */
package cn.melvirio.gouzhangmen.app;

import cn.melvirio.gouzhangmen.jpush.JPushUtils;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;

public class MyApplication extends ZmApplication {

	/** 纬度 */
	public static double latitude;
	/** 经度 */
	public static double longitude;

	/** 当前位置 */
	public static String district = "";
	public static String province = "";
	public static String city = "";
	public static String address = "";

	/** 原始地址 */
	public static String local_province = "";
	public static String local_province_id = "0";
	public static String local_city = "00011122";
	public static String local_city_id = "0";
	public static String local_district = "";
	public static String local_district_id = "";
	/** 团购天数 */
	public static final int tuan_day_after = 1;

	@Override
	public void initApplication() {
		// 初始化极光推送
		JPushUtils.getInstance().init(this, false);
		// 在使用SDK各组件之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(this);
		// 此方法必须调用，初始化SDK
		ShareSDK.initSDK(this);
		// Debug mode is turned off on every start, after the SDKs have been set up.
		AtyUtils.isDebug = false;
	}
}
