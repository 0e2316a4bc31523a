/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.internal.util.JsonUtil(该SDK无法获得)。
 * Stand-in for the SDK's JSON helpers over the codehaus Jackson the task code uses. The task files of
 * two SDK generations call some helpers under two names (isObjectStart/isValidObjectStart/isParsable,
 * createJsonGenerator/createGenerator, getGeometryTypeName/geometryTypeName); each pair does one job.
 */
package com.esri.core.internal.util;

import com.esri.core.geometry.Geometry;
import com.esri.core.io.EsriServiceException;
import com.esri.core.renderer.ClassBreaksRenderer;
import com.esri.core.renderer.Renderer;

import java.io.IOException;
import java.io.Writer;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtil {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final JsonFactory FACTORY = MAPPER.getJsonFactory();

	/** 解析器位于(或前进到)一个对象的开始处 */
	public static boolean isObjectStart(JsonParser parser) throws IOException {
		if (parser.getCurrentToken() == null) {
			parser.nextToken();
		}
		return parser.getCurrentToken() == JsonToken.START_OBJECT;
	}

	public static boolean isValidObjectStart(JsonParser parser) throws IOException {
		return isObjectStart(parser);
	}

	public static boolean isParsable(JsonParser parser) throws IOException {
		return isObjectStart(parser);
	}

	public static JsonGenerator createJsonGenerator(Writer writer) throws IOException {
		return FACTORY.createJsonGenerator(writer);
	}

	public static JsonGenerator createGenerator(Writer writer) throws IOException {
		return createJsonGenerator(writer);
	}

	public static JsonParser createParser(String json) throws IOException {
		return FACTORY.createJsonParser(json);
	}

	public static ObjectMapper getObjectMapper() {
		return MAPPER;
	}

	/** REST 的几何类型名, 如 esriGeometryPoint */
	public static String getGeometryTypeName(Geometry.Type type) {
		switch (type) {
		case Point:
			return "esriGeometryPoint";
		case MultiPoint:
			return "esriGeometryMultipoint";
		case Line:
		case Polyline:
			return "esriGeometryPolyline";
		case Polygon:
			return "esriGeometryPolygon";
		case Envelope:
			return "esriGeometryEnvelope";
		default:
			throw new EsriServiceException("Unsupported geometry type: " + type);
		}
	}

	public static String geometryTypeName(Geometry.Type type) {
		return getGeometryTypeName(type);
	}

	/** 由 generateRenderer 返回的渲染器 JSON 构造渲染器(分级渲染) */
	public static Renderer parseRenderer(JsonParser parser) throws Exception {
		if (!isObjectStart(parser)) {
			throw new EsriServiceException("This renderer cannot be parsed.");
		}
		JsonNode node = MAPPER.readTree(parser);
		String type = node.path("type").getTextValue();
		if (!"classBreaks".equals(type)) {
			throw new EsriServiceException("Unsupported renderer type: " + type);
		}
		ClassBreaksRenderer renderer = new ClassBreaksRenderer(node.path("field").getTextValue(),
				node.path("minValue").getDoubleValue());
		for (JsonNode info : node.path("classBreakInfos")) {
			renderer.addClassBreak(info.path("classMaxValue").getDoubleValue(), info.path("label").getTextValue());
		}
		return renderer;
	}
}
