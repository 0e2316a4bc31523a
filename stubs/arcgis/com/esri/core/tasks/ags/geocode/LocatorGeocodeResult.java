/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.geocode.LocatorGeocodeResult(该SDK无法获得)。
 * Stand-in: one address candidate or found location of a locator, read from
 * {"address":...,"location":{x,y},"score":...,"attributes":{...}} (findAddressCandidates,
 * geocodeAddresses) or {"name":...,"feature":{"geometry":...,"attributes":...}} (find). Attribute values
 * are kept as text.
 */
package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class LocatorGeocodeResult extends LocatorResult {
	private String address;
	private double score;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private SpatialReference spatialReference;

	public String getAddress() {
		return address;
	}

	public double getScore() {
		return score;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public void setSpatialreference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	public static LocatorGeocodeResult fromJson(JsonParser parser) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}
		LocatorGeocodeResult r = new LocatorGeocodeResult();
		readObject(parser, r);
		return r;
	}

	private static void readObject(JsonParser parser, LocatorGeocodeResult r) throws Exception {
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("address".equals(name) || "name".equals(name)) {
				r.address = parser.getText();
			} else if ("score".equals(name)) {
				r.score = parser.getDoubleValue();
			} else if (("location".equals(name) || "geometry".equals(name))
					&& parser.getCurrentToken() == JsonToken.START_OBJECT) {
				r.location = (Point) GeometryEngine.jsonToGeometry(parser).getGeometry();
			} else if ("attributes".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				while (parser.nextToken() != JsonToken.END_OBJECT) {
					String field = parser.getCurrentName();
					parser.nextToken();
					r.attributes.put(field, parser.getText());
				}
			} else if ("feature".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				readObject(parser, r);
			} else {
				parser.skipChildren();
			}
		}
	}
}
