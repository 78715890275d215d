/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.geocode.GeoCoder): a map
 * service that can't be had. A reverse geocode answers, on the main looper, with the places
 * named in the location setting (com.baidu.location.LocationSetting), each at the address there
 * and at the coordinate asked for.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationSetting;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		for (String name : LocationSetting.pois()) {
			PoiInfo poi = new PoiInfo();
			poi.name = name.trim();
			poi.address = LocationSetting.address();
			poi.location = option.location;
			pois.add(poi);
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(pois);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
