/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.geometry.Unit(该SDK无法获得; esri-geometry-api 1.2.1 中没有此类)。
 * Stand-in: only the unit names the network-analysis parameters send (outputGeometryPrecisionUnits).
 */
package com.esri.core.geometry;

public class Unit {
	public enum EsriUnit {
		UNKNOWN("esriUnknownUnits");

		private final String value;

		EsriUnit(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
