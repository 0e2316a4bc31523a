/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.android.map.Layer(该SDK无法获得)。
 * Stand-in: a layer of the map view. A layer that reads a service learns the map's spatial reference and
 * extent from it; the map view is initialized by its first layer once that has loaded.
 */
package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

public abstract class Layer {

	/** 图层加入地图时调用; 加载完成后(可在任一线程)调用 loaded */
	protected abstract void load(MapView map);

	/** sr、initialExtent、fullExtent 可为 null(图层不带这些信息) */
	protected final void loaded(MapView map, SpatialReference sr, Envelope initialExtent, Envelope fullExtent) {
		map.layerLoaded(sr, initialExtent, fullExtent);
	}
}
