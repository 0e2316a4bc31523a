/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.na.NATravelDirection(该SDK无法获得)。
 * Stand-in: whether closest-facility routes run to or from the facilities (travelDirection); toString() is the REST token, get(token) the reverse (null when unknown).
 */
package com.esri.core.tasks.ags.na;

public enum NATravelDirection {
	FROM_FACILITY("esriNATravelDirectionFromFacility"),
	TO_FACILITY("esriNATravelDirectionToFacility"),
	SERVER_DEFAULT("default");

	private final String value;

	NATravelDirection(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	public static NATravelDirection get(String value) {
		for (NATravelDirection item : values()) {
			if (item.value.equals(value)) {
				return item;
			}
		}
		return null;
	}
}
