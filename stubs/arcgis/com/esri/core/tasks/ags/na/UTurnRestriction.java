/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.na.UTurnRestriction(该SDK无法获得)。
 * Stand-in: where a route may turn back (restrictUTurns); toString() is the REST token, get(token) the reverse (null when unknown).
 */
package com.esri.core.tasks.ags.na;

public enum UTurnRestriction {
	ALLOW_BACKTRACK("esriNFSBAllowBacktrack"),
	AT_DEAD_ENDS_ONLY("esriNFSBAtDeadEndsOnly"),
	AT_DEAD_ENDS_AND_INTERSECTIONS("esriNFSBAtDeadEndsAndIntersections"),
	NO_BACKTRACK("esriNFSBNoBacktrack"),
	SERVER_DEFAULT("default");

	private final String value;

	UTurnRestriction(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	public static UTurnRestriction get(String value) {
		for (UTurnRestriction item : values()) {
			if (item.value.equals(value)) {
				return item;
			}
		}
		return null;
	}
}
