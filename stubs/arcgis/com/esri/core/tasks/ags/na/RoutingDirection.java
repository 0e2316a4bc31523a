/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.na.RoutingDirection(该SDK无法获得)。
 * Stand-in: one direction step of a route, read from a directions feature
 * {"attributes":{"text":...,"length":...,"time":...},"geometry":{...}}.
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class RoutingDirection {
	private String text;
	private double length;
	private double time;
	private Geometry geometry;

	public String getText() {
		return text;
	}

	public double getLength() {
		return length;
	}

	public double getTime() {
		return time;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public static RoutingDirection fromJson(JsonParser parser) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			throw new EsriServiceException("This direction cannot be parsed.");
		}
		RoutingDirection d = new RoutingDirection();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("attributes".equals(name)) {
				while (parser.nextToken() != JsonToken.END_OBJECT) {
					String field = parser.getCurrentName();
					parser.nextToken();
					if ("text".equals(field)) {
						d.text = parser.getText();
					} else if ("length".equals(field)) {
						d.length = parser.getDoubleValue();
					} else if ("time".equals(field)) {
						d.time = parser.getDoubleValue();
					} else {
						parser.skipChildren();
					}
				}
			} else if ("geometry".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				d.geometry = GeometryEngine.jsonToGeometry(parser).getGeometry();
			} else {
				parser.skipChildren();
			}
		}
		return d;
	}
}
