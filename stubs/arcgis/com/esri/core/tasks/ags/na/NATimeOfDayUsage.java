/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.na.NATimeOfDayUsage(该SDK无法获得)。
 * Stand-in: whether timeOfDay is the start or the end time (timeOfDayUsage); toString() is the REST token, get(token) the reverse (null when unknown).
 */
package com.esri.core.tasks.ags.na;

public enum NATimeOfDayUsage {
	START_TIME("esriNATimeOfDayUseAsStartTime"),
	END_TIME("esriNATimeOfDayUseAsEndTime"),
	SERVER_DEFAULT("default");

	private final String value;

	NATimeOfDayUsage(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	public static NATimeOfDayUsage get(String value) {
		for (NATimeOfDayUsage item : values()) {
			if (item.value.equals(value)) {
				return item;
			}
		}
		return null;
	}
}
