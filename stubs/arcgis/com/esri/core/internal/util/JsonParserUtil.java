/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.internal.util.JsonParserUtil(该SDK无法获得)。
 * Stand-in: the older generation's name for the JSON helpers (see JsonUtil), plus reading one geometry
 * object with esri-geometry-api.
 */
package com.esri.core.internal.util;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;

import org.codehaus.jackson.JsonParser;

public class JsonParserUtil extends JsonUtil {

	public static Geometry parseGeometry(JsonParser parser) {
		return GeometryEngine.jsonToGeometry(parser).getGeometry();
	}
}
