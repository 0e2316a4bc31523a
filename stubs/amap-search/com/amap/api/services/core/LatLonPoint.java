/*
 * 替身: 代替高德搜索 SDK(com.amap.api.services, 旧版, 无法获得)的经纬度点。
 * Stand-in for the old AMap search SDK's latitude/longitude point (only the members callers use).
 */
package com.amap.api.services.core;

public class LatLonPoint {
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
