/*
 * Ties a Baidu LocationClient to the activity lifecycle and turns each location callback into
 * onLocationSuccess or onLocationFail for subclasses. The client and its options are built in
 * onCreate, started in onStart, asked for a fix in onResume, stopped in onStop and released in
 * onDestroy. The start, request and stop helpers do nothing while the client is null. A successful
 * fix is also copied into the static fields of MyApplication, which ZmActivity.updateLocationTime
 * later reads for the address it uploads.
 */
package cn.melvirio.gouzhangmen.activity;

import android.os.Bundle;
import android.util.Log;

import cn.melvirio.gouzhangmen.app.MyApplication;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;

public abstract class BMapLocationActivity extends ZmActivity implements
		BDLocationListener {

	// 百度地图定位
	protected LocationClient mLocClient = null;
	protected LocationClientOption mLocOption = null;
	/**
	 * Read only when the option is first built in initLocation, where 60 becomes a scan span of 60
	 * * 1000 = 60000 ms. Because initLocation runs before super.onCreate, a subclass must change
	 * this in its constructor or a field initializer; a later change has no effect while
	 * mLocOption is kept.
	 */
	protected int mLocSecond = 60;// 定位间隔时间（秒）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 注意：在结束该Activity的时候要unRegisterLocationListener
		// ，保证退出时关闭client并释放资源，在activity的onDestroy()方法中执行
		initLocation();
		// initLocation runs first, so the client exists before ZmActivity.onCreate calls the
		// subclass hooks initContent, initView and initData. It has also already run if that base
		// method finishes the activity early and returns.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		startLocation();
		super.onStart();
	}

	@Override
	protected void onResume() {
		// requestLocation acts only when isStarted reports true, so it relies on onStart having
		// run startLocation first.
		requestLocation();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		stopLocation();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// After this the client field is null, so any later start, request or stop call does
		// nothing; the option object is kept.
		destoryLocation();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 初始化定位服务参数信息
	 */
	protected void initLocation() {
		// 初始化定位
		if (mLocClient == null)
			mLocClient = new LocationClient(this);
		// 注册监听函数
		mLocClient.registerLocationListener(this);
		// 初始化定位参数配置
		if (mLocOption == null)
			mLocOption = initLocationOption();
		mLocClient.setLocOption(mLocOption);
	}

	/**
	 * 初始化定位参数信息 设置定位参数包括：定位模式（高精度定位模式）
	 * ，返回坐标类型，是否打开GPS，发起定位请求的时间间隔，是否返回地址信息
	 * 
	 * @return LocationClientOption类型的参数配置集合
	 */
	private LocationClientOption initLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");// 设置返回的坐标类型
		option.setEnableSimulateGps(false);// 设置是否需要过滤GPS仿真结果，默认需要，即参数为false
		option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息，默认收集，即参数为false
		option.setIgnoreKillProcess(true);// 设置杀死进程条件，如果设为true，则忽略杀死进程条件
		option.setIsNeedAddress(true);// 设置是否需要地址信息，默认不需要
		option.setIsNeedLocationDescribe(true);// 设置是否需要地址描述
		option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果，可以在 BDLocation
												// .getPoiList 中得到
		option.setLocationMode(
				LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setNeedDeviceDirect(true);// 设置是否需要设备方向结果，默认不需要，即参数为false
		option.setOpenGps(true);// 设置打开GPS
		option.setScanSpan(mLocSecond * 1000);// 设置扫描间隔，单位是毫秒
		option.disableCache(true);// 设置禁止启用缓存定位，默认不禁止，即参数为false
		return option;
	}

	/**
	 * 开始定位
	 */
	protected void startLocation() {
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	/**
	 * 更新定位
	 */
	protected void requestLocation() {
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestLocation();
		}
	}

	/**
	 * 请求离线定位
	 */
	protected void requestOfflineLocation() {
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestOfflineLocation();
		}
	}

	/**
	 * 停止定位
	 */
	protected void stopLocation() {
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}

	/**
	 * 释放定位服务资源
	 */
	protected void destoryLocation() {
		if (mLocClient != null) {
			if (mLocClient.isStarted()) {
				mLocClient.stop();
			}
			mLocClient.unRegisterLocationListener(this);
			// Dropping the reference lets initLocation build a fresh client if it is called again,
			// and that client reuses mLocOption.
			mLocClient = null;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null location calls neither callback.
		if (location != null) {
			int errorCode = location.getLocType();
			// Only GPS, network and offline fixes set this. Every other listed type, and any
			// unlisted code, leaves it false and ends in onLocationFail.
			boolean isLocationSuccess = false;
			switch (errorCode) {
			case BDLocation.TypeGpsLocation:
				// GPS定位结果 ，GPS定位结果需要手机打开GPS开关或者设置手机为高精度定位模式，GPS定位结果需要一定的搜星时间才能获得，
				// 连接网络的情况下会加速GPS定位速度
				Log.i("定位结果描述", "GPS定位结果 "
						+ "，GPS定位结果需要手机打开GPS开关或者设置手机为高精度定位模式，GPS定位结果需要一定的搜星时间才能获得，"
						+ " 连接网络的情况下会加速GPS定位速度");
				isLocationSuccess = true;
				break;
			case BDLocation.TypeNetWorkLocation:
				// 网络定位结果 ，表示网络定位成功，属于有效的定位结果
				Log.i("定位结果描述", "网络定位结果 ，表示网络定位成功，属于有效的定位结果");
				isLocationSuccess = true;
				break;
			case BDLocation.TypeOffLineLocation:
				// 离线定位成功结果 ，一般由于手机网络不通，会请求定位SDK内部的离线定位策略，这种定位也属于有效的定位结果
				Log.i("定位结果描述",
						"离线定位成功结果 ，一般由于手机网络不通，会请求定位SDK内部的离线定位策略，"
								+ "这种定位也属于有效的定位结果");
				isLocationSuccess = true;
				break;
			case BDLocation.TypeCacheLocation:
				// 缓存定位结果，目前该功能已经取消，由离线定位来代替
				Log.i("定位结果描述", "缓存定位结果，目前该功能已经取消，由离线定位来代替");
				break;
			case BDLocation.TypeOffLineLocationFail:
				// 离线定位失败结果 ，一般由于手机网络不通，会请求定位SDK内部的离线定位策略但失败了，这种定位也属于无效的定位结果
				Log.i("定位结果描述",
						"离线定位失败结果 ，一般由于手机网络不通，会请求定位SDK内部的离线定位策略"
								+ "但失败了，这种定位也属于无效的定位结果");
				break;
			case BDLocation.TypeOffLineLocationNetworkFail:
				// 该类型已取消，不算作定位成功
				Log.i("定位结果描述", "离线定位成功结果 ，已取消");
				break;
			case BDLocation.TypeServerError:
				// 服务端定位失败，没有对应的位置信息
				Log.i("定位结果描述", "server定位失败，没有对应的位置信息");
				break;
			case BDLocation.TypeNetWorkException:
				// 网络不通导致定位失败，请检查网络是否通畅
				Log.i("定位结果描述", "网络连接失败，一般由于手机无有效网络连接导致，请检查手机是否能够正常上网");
				break;
			case BDLocation.TypeCriteriaException:
				// 无法获取有效定位依据导致定位失败，处于飞行模式下一般会造成这种结果
				Log.i("定位结果描述", "无法定位结果，一般由于定位SDK内部检测到没有有效的定位依据，"
						+ "比如在飞行模式下就会返回该定位类型， 一般关闭飞行模式或者打开wifi就可以再次定位成功");
				break;
			case BDLocation.TypeNone:
				Log.i("定位结果描述", "无效定位结果，一般由于定位SDK内部逻辑异常时出现");
				break;
			}
			// Double.MIN_VALUE in either coordinate counts as no coordinate, so even a fix of a
			// success type goes to onLocationFail when it carries that value.
			if (isLocationSuccess && location.getLongitude() != Double.MIN_VALUE
					&& location.getLatitude() != Double.MIN_VALUE) {
				// These statics are overwritten on every successful fix and are read elsewhere,
				// for example as the Address parameter in ZmActivity.updateLocationTime.
				MyApplication.province = location.getProvince();
				MyApplication.city = location.getCity();
				MyApplication.district = location.getDistrict();
				MyApplication.address = location.getAddrStr();
				MyApplication.latitude = location.getLatitude();
				MyApplication.longitude = location.getLongitude();
				// Radius, direction, satellite count and speed are packed into a MyLocationData,
				// which is handed to onLocationSuccess together with the raw BDLocation.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(location.getDirection())
						.latitude(location.getLatitude())
						.longitude(location.getLongitude())
						.satellitesNum(location.getSatelliteNumber())
						.speed(location.getSpeed()).build();
				onLocationSuccess(location, locData);
			} else {
				onLocationFail();
			}
		}
	}

	public abstract void onLocationSuccess(BDLocation location,
			MyLocationData locData);

	public abstract void onLocationFail();
}
