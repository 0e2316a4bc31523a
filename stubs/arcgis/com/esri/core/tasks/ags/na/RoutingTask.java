/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.na.RoutingTask(该SDK无法获得)。
 * Stand-in: solves routes on a network-analysis route layer URL by running the in-tree
 * network-analysis RouteTask ({url}/solve).
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.internal.tasks.networkanalysis.RouteTask;
import com.esri.core.io.UserCredentials;

public class RoutingTask {
	private final String url;
	private final UserCredentials credentials;

	public RoutingTask(String url, UserCredentials credentials) {
		this.url = url;
		this.credentials = credentials == null ? null : credentials.getCopy();
	}

	public RoutingResult solve(RoutingParameters parameters) throws Exception {
		return new RouteTask(parameters, url, credentials).solve();
	}
}
