/*
 * Swaps each point from longitude-first to the latitude-first order that GeometryUtils.getLength
 * takes.
 */
package com.fenbenix.cgt.util;

/**
 * 两个经纬度点之间的距离
 */
public class Distance {

	/**
	 * 两点之间的距离（米），参数依次为经度、纬度
	 */
	public static double GetDistance(double lon1, double lat1, double lon2, double lat2) {
		return GeometryUtils.getLength(lat1, lon1, lat2, lon2);
	}
}
