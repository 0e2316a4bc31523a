/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.map.FeatureSet(该SDK无法获得)。
 * Stand-in: the features of a query or solve reply ({"spatialReference":...,"features":[{"attributes":
 * {...},"geometry":{...}}]}) as Graphics, read with codehaus Jackson and esri-geometry-api.
 */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FeatureSet {
	private Graphic[] graphics = new Graphic[0];
	private SpatialReference spatialReference;

	public Graphic[] getGraphics() {
		return graphics;
	}

	public void setGraphics(Graphic[] graphics) {
		this.graphics = graphics;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	/**
	 * @param skipGeometry 为 true 时不读几何
	 * @param limit 最多读取的要素数, 小于0为不限
	 */
	public static FeatureSet fromJson(JsonParser parser, boolean skipGeometry, int limit) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			throw new EsriServiceException("This feature set cannot be parsed.");
		}
		FeatureSet fs = new FeatureSet();
		List<Graphic> list = new ArrayList<Graphic>();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("spatialReference".equals(name)) {
				fs.spatialReference = SpatialReference.fromJson(parser);
			} else if ("features".equals(name) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					Graphic g = readFeature(parser, skipGeometry);
					if (limit < 0 || list.size() < limit) {
						list.add(g);
					}
				}
			} else {
				parser.skipChildren();
			}
		}
		fs.graphics = list.toArray(new Graphic[list.size()]);
		return fs;
	}

	private static Graphic readFeature(JsonParser parser, boolean skipGeometry) throws Exception {
		Geometry geometry = null;
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("geometry".equals(name) && !skipGeometry && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				geometry = GeometryEngine.jsonToGeometry(parser).getGeometry();
			} else if ("attributes".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				while (parser.nextToken() != JsonToken.END_OBJECT) {
					String field = parser.getCurrentName();
					parser.nextToken();
					attributes.put(field, readValue(parser));
				}
			} else {
				parser.skipChildren();
			}
		}
		return new Graphic(geometry, null, attributes);
	}

	private static Object readValue(JsonParser parser) throws Exception {
		switch (parser.getCurrentToken()) {
		case VALUE_STRING:
			return parser.getText();
		case VALUE_NUMBER_INT:
			return parser.getNumberValue();
		case VALUE_NUMBER_FLOAT:
			return parser.getDoubleValue();
		case VALUE_TRUE:
			return Boolean.TRUE;
		case VALUE_FALSE:
			return Boolean.FALSE;
		default:
			parser.skipChildren();
			return null;
		}
	}
}
