/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.renderer.ClassificationDefinition(该SDK无法获得)。
 * Stand-in: a class-breaks definition sent to generateRenderer: the numeric field, the number of classes
 * and the classification method (esriClassifyEqualInterval).
 */
package com.esri.core.renderer;

import com.esri.core.internal.util.JsonUtil;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;

public class ClassificationDefinition {
	private final String field;
	private final int breakCount;

	public ClassificationDefinition(String field, int breakCount) {
		this.field = field;
		this.breakCount = breakCount;
	}

	public String toJson() throws Exception {
		StringWriter out = new StringWriter();
		JsonGenerator gen = JsonUtil.createJsonGenerator(out);
		gen.writeStartObject();
		gen.writeStringField("type", "classBreaksDef");
		gen.writeStringField("classificationField", field);
		gen.writeStringField("classificationMethod", "esriClassifyEqualInterval");
		gen.writeNumberField("breakCount", breakCount);
		gen.writeEndObject();
		gen.close();
		return out.toString();
	}
}
