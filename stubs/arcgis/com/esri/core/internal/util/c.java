/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.internal.util.c(该SDK无法获得, 类名在SDK中即如此)。
 * Stand-in for the JSON helpers the network-analysis classes call by this name: a generator over a
 * writer, one feature as {"geometry":...,"attributes":...} JSON, and the object-start test.
 */
package com.esri.core.internal.util;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public class c {

	public static JsonGenerator a(Writer writer) throws IOException {
		return JsonUtil.createJsonGenerator(writer);
	}

	public static String a(Graphic graphic, SpatialReference sr) throws IOException {
		StringWriter out = new StringWriter();
		JsonGenerator gen = a(out);
		gen.writeStartObject();
		if (graphic.getGeometry() != null) {
			gen.writeFieldName("geometry");
			gen.writeRawValue(GeometryEngine.geometryToJson(sr, graphic.getGeometry()));
		}
		gen.writeObjectFieldStart("attributes");
		for (Map.Entry<String, Object> e : graphic.getAttributes().entrySet()) {
			gen.writeFieldName(e.getKey());
			JsonUtil.getObjectMapper().writeValue(gen, e.getValue());
		}
		gen.writeEndObject();
		gen.writeEndObject();
		gen.close();
		return out.toString();
	}

	public static boolean c(JsonParser parser) throws IOException {
		return JsonUtil.isObjectStart(parser);
	}
}
