/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.find.FindResult(该SDK无法获得)。
 * Stand-in: one feature a map-service find matched, {"layerId","layerName","foundFieldName","value",
 * "displayFieldName","attributes":{...},"geometry":{...}}; attribute values are kept as text.
 */
package com.esri.core.tasks.ags.find;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FindResult {
	private int layerId;
	private String layerName;
	private String foundFieldName;
	private String value;
	private String displayFieldName;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private Geometry geometry;

	public int getLayerId() {
		return layerId;
	}

	public String getLayerName() {
		return layerName;
	}

	public String getFoundFieldName() {
		return foundFieldName;
	}

	public String getValue() {
		return value;
	}

	public String getDisplayFieldName() {
		return displayFieldName;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public static FindResult fromJson(JsonParser parser) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			throw new EsriServiceException("This find result cannot be parsed.");
		}
		FindResult r = new FindResult();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("layerId".equals(name)) {
				r.layerId = parser.getIntValue();
			} else if ("layerName".equals(name)) {
				r.layerName = parser.getText();
			} else if ("foundFieldName".equals(name)) {
				r.foundFieldName = parser.getText();
			} else if ("value".equals(name)) {
				r.value = parser.getText();
			} else if ("displayFieldName".equals(name)) {
				r.displayFieldName = parser.getText();
			} else if ("attributes".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				while (parser.nextToken() != JsonToken.END_OBJECT) {
					String field = parser.getCurrentName();
					parser.nextToken();
					r.attributes.put(field, parser.getText());
				}
			} else if ("geometry".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				r.geometry = GeometryEngine.jsonToGeometry(parser).getGeometry();
			} else {
				parser.skipChildren();
			}
		}
		return r;
	}
}
