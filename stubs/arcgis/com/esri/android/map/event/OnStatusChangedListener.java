/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.android.map.event.OnStatusChangedListener(该SDK无法获得)。
 * Stand-in: told when the map view is initialized (its first layer has loaded).
 */
package com.esri.android.map.event;

public interface OnStatusChangedListener {
	enum STATUS {
		INITIALIZED
	}

	void onStatusChanged(Object source, STATUS status);
}
