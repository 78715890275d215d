/* Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): the client's settings. */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	/**
	 * Of these, only scanSpan and isNeedAddress are read (by LocationClient); the others change
	 * nothing here, unlike the Baidu SDK, where coorType picks the coordinate system of each fix.
	 */
	String coorType = "gcj02";
	boolean enableSimulateGps;
	boolean ignoreCacheException;
	boolean ignoreKillProcess;
	boolean isNeedAddress;
	boolean isNeedLocationDescribe;
	boolean isNeedLocationPoiList;
	LocationMode locationMode = LocationMode.Hight_Accuracy;
	boolean needDeviceDirect;
	boolean openGps;
	int scanSpan;
	boolean disableCache;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setEnableSimulateGps(boolean enable) {
		enableSimulateGps = enable;
	}

	public void SetIgnoreCacheException(boolean ignore) {
		ignoreCacheException = ignore;
	}

	public void setIgnoreKillProcess(boolean ignore) {
		ignoreKillProcess = ignore;
	}

	public void setIsNeedAddress(boolean need) {
		isNeedAddress = need;
	}

	public void setIsNeedLocationDescribe(boolean need) {
		isNeedLocationDescribe = need;
	}

	public void setIsNeedLocationPoiList(boolean need) {
		isNeedLocationPoiList = need;
	}

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setNeedDeviceDirect(boolean need) {
		needDeviceDirect = need;
	}

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	/** 定位间隔（毫秒），小于1000时只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
		disableCache = disable;
	}
}
