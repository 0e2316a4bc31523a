/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.map.LayerInfo(该SDK无法获得)。
 * Stand-in: a map-service layer sent as a dynamic layer, {"id":n,"source":{"type":"mapLayer",
 * "mapLayerId":n},"definitionExpression":"..."}.
 */
package com.esri.core.map;

import com.esri.core.internal.util.JsonUtil;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;

public class LayerInfo {
	private final int id;
	private final String definitionExpression;

	public LayerInfo(int id, String definitionExpression) {
		this.id = id;
		this.definitionExpression = definitionExpression;
	}

	public String toJson() throws Exception {
		StringWriter out = new StringWriter();
		JsonGenerator gen = JsonUtil.createJsonGenerator(out);
		gen.writeStartObject();
		gen.writeNumberField("id", id);
		gen.writeObjectFieldStart("source");
		gen.writeStringField("type", "mapLayer");
		gen.writeNumberField("mapLayerId", id);
		gen.writeEndObject();
		if (definitionExpression != null) {
			gen.writeStringField("definitionExpression", definitionExpression);
		}
		gen.writeEndObject();
		gen.close();
		return out.toString();
	}
}
