/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.na.Route(该SDK无法获得)。
 * Stand-in: one solved route: its line (a Graphic), summary values and turn-by-turn directions. The
 * in-tree result parser (ClosestFacilityResult) fills the fields directly.
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Envelope;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;

public class Route {
	int routeID;
	String routeName;
	double totalLength;
	double totalTime;
	double totalDriveTime;
	Envelope envelope;
	List<RoutingDirection> routingDirections = new ArrayList<RoutingDirection>();
	Graphic route;

	public Graphic getRoute() {
		return route;
	}

	public String getRouteName() {
		return routeName;
	}

	/** 总长度, 单位为请求的 directionsLengthUnits(服务默认为公里) */
	public double getTotalLength() {
		return totalLength;
	}

	public double getTotalTime() {
		return totalTime;
	}

	public List<RoutingDirection> getRoutingDirections() {
		return routingDirections;
	}
}
