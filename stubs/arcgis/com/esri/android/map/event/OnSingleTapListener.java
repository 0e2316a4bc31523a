/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.android.map.event.OnSingleTapListener(该SDK无法获得)。
 * Stand-in: told of a single tap on the map view, in screen pixels.
 */
package com.esri.android.map.event;

public interface OnSingleTapListener {
	void onSingleTap(float x, float y);
}
