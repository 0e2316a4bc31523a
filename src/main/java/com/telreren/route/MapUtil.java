/*
 * Converts between the map SDK's LatLng and the search SDK's LatLonPoint.
 */
package com.telreren.route;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 地图与搜索之间的坐标转换
 */
public class MapUtil {

	/**
	 * 把地图的经纬度对象转换为搜索用的经纬度点
	 */
	public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
		// LatLonPoint takes latitude first, matching the field order read from LatLng.
		return new LatLonPoint(latLng.latitude, latLng.longitude);
	}
}
