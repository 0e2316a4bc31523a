/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.na.StopGraphic(该SDK无法获得)。
 * Stand-in: a route stop, a Graphic at a point.
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

public class StopGraphic extends Graphic {

	public StopGraphic(Point point) {
		super(point, null);
	}
}
