/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.map.SpatialFilter(该SDK无法获得)。
 * Stand-in: a geometry and the spatial relation features must have with it.
 */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.tasks.SpatialRelationship;

public class SpatialFilter {
	private final Geometry geometry;
	private final SpatialRelationship spatialRelationship;

	public SpatialFilter(Geometry geometry, SpatialRelationship spatialRelationship) {
		this.geometry = geometry;
		this.spatialRelationship = spatialRelationship;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public SpatialRelationship getSpatialRelationship() {
		return spatialRelationship;
	}
}
