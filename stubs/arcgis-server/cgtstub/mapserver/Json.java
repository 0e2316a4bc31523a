/*
 * 替身的一部分: 代替 ArcGIS 地图服务器(无法获得)的 JSON 工具。
 * Part of the map-server stand-in: JSON and geometry helpers (codehaus Jackson, esri-geometry-api).
 */
package cgtstub.mapserver;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;

final class Json {
	static final ObjectMapper M = new ObjectMapper();

	private Json() {
	}

	/** REST 几何 JSON 转几何; 无法识别时抛出 IllegalArgumentException */
	static Geometry geometry(String json) throws Exception {
		MapGeometry mg = GeometryEngine.jsonToGeometry(M.getJsonFactory().createJsonParser(json));
		if (mg == null || mg.getGeometry() == null) {
			throw new IllegalArgumentException("Invalid geometry: " + json);
		}
		return mg.getGeometry();
	}

	static Object value(JsonNode v) {
		if (v.isTextual()) {
			return v.getTextValue();
		}
		if (v.isInt() || v.isLong()) {
			return v.getNumberValue();
		}
		if (v.isNumber()) {
			return v.getDoubleValue();
		}
		if (v.isBoolean()) {
			return v.getBooleanValue();
		}
		return null;
	}

	/** 依次放入键值对, 返回该节点 */
	static ObjectNode set(ObjectNode node, Object... keyValues) {
		for (int i = 0; i < keyValues.length; i += 2) {
			Object v = keyValues[i + 1];
			node.put((String) keyValues[i], v instanceof JsonNode ? (JsonNode) v : (JsonNode) M.valueToTree(v));
		}
		return node;
	}

	static ObjectNode error(int code, String message) {
		ObjectNode node = M.createObjectNode();
		ObjectNode error = node.putObject("error");
		error.put("code", code);
		error.put("message", message);
		error.putArray("details");
		return node;
	}
}
