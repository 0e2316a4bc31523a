/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.SpatialRelationship(该SDK无法获得)。
 * Stand-in: the spatial relation of a query; toString() is the REST token sent as spatialRel.
 */
package com.esri.core.tasks;

public enum SpatialRelationship {
	INTERSECTS("esriSpatialRelIntersects");

	private final String value;

	SpatialRelationship(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
