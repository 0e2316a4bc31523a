/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.geocode.LocatorResult(该SDK无法获得)。
 * Stand-in: the base of the locator results, holding the location found; equal when the locations are.
 */
package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.Point;

public class LocatorResult {
	protected Point location;

	public Point getLocation() {
		return location;
	}

	@Override
	public int hashCode() {
		return location == null ? 0 : Double.valueOf(location.getX()).hashCode() * 31
				+ Double.valueOf(location.getY()).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Point other = ((LocatorResult) obj).location;
		if (location == null || other == null) {
			return location == other;
		}
		return location.getX() == other.getX() && location.getY() == other.getY();
	}
}
