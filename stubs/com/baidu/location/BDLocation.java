/*
 * Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one fix, made by the
 * LocationClient stand-in from LocationSetting. It is a network fix, so it has no satellites,
 * direction or speed.
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeCacheLocation = 65;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeOffLineLocationFail = 67;
	public static final int TypeOffLineLocationNetworkFail = 68;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private String province, city, district, street, streetNumber, addrStr;

	BDLocation(int locType, float radius, boolean withAddress) {
		this.locType = locType;
		this.radius = radius;
		// The coordinate is taken as given, whatever coordinate type the client option asks for;
		// the Baidu SDK returns it in the requested type.
		latitude = LocationSetting.latitude();
		longitude = LocationSetting.longitude();
		if (withAddress) {
			province = LocationSetting.province();
			city = LocationSetting.city();
			district = LocationSetting.district();
			street = LocationSetting.street();
			streetNumber = LocationSetting.streetNumber();
			addrStr = LocationSetting.address();
		}
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDirection() {
		return 0f;
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public float getSpeed() {
		return 0f;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
