/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.android.runtime.ArcGISRuntime(该SDK无法获得)。
 * Stand-in for the runtime's licensing entry: the client id is kept; the stand-in map view needs no
 * licence to run.
 */
package com.esri.android.runtime;

public class ArcGISRuntime {
	private static String clientId;

	public static void setClientId(String id) {
		clientId = id;
	}

	public static String getClientId() {
		return clientId;
	}
}
