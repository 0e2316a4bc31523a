/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.na.RoutingResult(该SDK无法获得),
 * 也是 network-analysis RouteTask 所称的 RouteResult。
 * Stand-in: the reply of a route solve. A route reply has the same directions, routes, barriers and
 * messages as a closest-facility reply, so the in-tree ClosestFacilityResult parser reads it.
 */
package com.esri.core.tasks.ags.na;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;

public class RoutingResult extends NAResult {
	private List<Route> routes = new ArrayList<Route>();

	public List<Route> getRoutes() {
		return routes;
	}

	public static RoutingResult fromJson(JsonParser parser) throws Exception {
		ClosestFacilityResult solved = ClosestFacilityResult.fromJson(parser);
		RoutingResult result = new RoutingResult();
		if (solved != null) {
			result.routes = solved.getRoutes();
			result.pointBarriers = solved.pointBarriers;
			result.polylineBarriers = solved.polylineBarriers;
			result.polygonBarriers = solved.polygonBarriers;
			result.messages = solved.messages;
		}
		return result;
	}
}
