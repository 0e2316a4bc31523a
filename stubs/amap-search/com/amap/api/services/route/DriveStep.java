/*
 * 替身: 代替高德搜索 SDK(旧版, 无法获得)的驾车路段: 沿一条路的折线和驶入这条路时的动作
 * (左转, 右转, 直行…; 第一段为空)。
 * Stand-in for the old AMap search SDK's drive step: the polyline along one road and the action taken
 * onto it at its first point (左转, 右转, 直行…; empty for the first step).
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
	private final String action;
	private final List<LatLonPoint> polyline;

	public DriveStep(String action, List<LatLonPoint> polyline) {
		this.action = action;
		this.polyline = polyline;
	}

	public String getAction() {
		return action;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
