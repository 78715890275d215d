/*
 * Stand-in for the device position that the Baidu location SDK reads: the fix and its address
 * come from Java system properties (stub.location.*), with a Beijing address by default. The
 * location and reverse-geocode stand-ins both answer from here.
 */
package com.baidu.location;

public final class LocationSetting {

	private LocationSetting() {
	}

	public static double latitude() {
		return Double.parseDouble(System.getProperty("stub.location.lat", "39.9219"));
	}

	public static double longitude() {
		return Double.parseDouble(System.getProperty("stub.location.lng", "116.4436"));
	}

	public static String province() {
		return System.getProperty("stub.location.province", "北京市");
	}

	public static String city() {
		return System.getProperty("stub.location.city", "北京市");
	}

	public static String district() {
		return System.getProperty("stub.location.district", "朝阳区");
	}

	public static String street() {
		return System.getProperty("stub.location.street", "朝阳门外大街");
	}

	public static String streetNumber() {
		return System.getProperty("stub.location.streetNumber", "18号");
	}

	public static String address() {
		return System.getProperty("stub.location.address", city() + district() + street() + streetNumber());
	}

	/** 附近地点的名称：stub.location.pois（逗号分隔），默认由地址、街道门牌和区街道组成 */
	public static String[] pois() {
		String pois = System.getProperty("stub.location.pois");
		if (pois == null) {
			return new String[] { address(), street() + streetNumber(), district() + street() };
		}
		return pois.split(",");
	}
}
