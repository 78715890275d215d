/*
 * Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): a device location
 * service. Started, it posts a network fix (from LocationSetting) to its listeners on the main
 * looper, then again every scan span (when the span is 1000 ms or more) until stopped.
 * requestLocation and requestOfflineLocation post one more fix at once.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver(BDLocation.TypeNetWorkLocation);
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	/** @return 0 请求已发出，1 服务未启动 */
	public int requestLocation() {
		return request(BDLocation.TypeNetWorkLocation);
	}

	public int requestOfflineLocation() {
		return request(BDLocation.TypeOffLineLocation);
	}

	private int request(final int locType) {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(locType);
			}
		});
		return 0;
	}

	private void deliver(int locType) {
		if (!started) {
			return;
		}
		// 网络定位精度约30米
		BDLocation location = new BDLocation(locType, 30f, option.isNeedAddress);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
