/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.na.RoutingParameters(该SDK无法获得)。
 * Stand-in: the route parameters under this generation's names, over the network-analysis
 * RouteParameters.
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.networkanalysis.RouteParameters;

public class RoutingParameters extends RouteParameters {
	private static final long serialVersionUID = 1L;

	public void setOutSpatialReference(SpatialReference spatialReference) {
		setOutputSpatialReference(spatialReference);
	}
}
