/*
 * Starts a reverse geocode for one coordinate on the given GeoCoder and returns whether the search
 * was started; the address itself arrives later through the listener set on that GeoCoder.
 */
package cn.melvirio.gouzhangmen.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;

/**
 * 百度地图工具类
 */
public class BMapUtils {

	/**
	 * 反地理编码：由经纬度查询地址及周边信息，结果回调到GeoCoder设置的OnGetGeoCoderResultListener
	 */
	public static boolean searchLatLngToAddress(GeoCoder geoCoder, LatLng latLng) {
		return geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}
}
