/*
 * 替身的一部分: 代替 ArcGIS 地图服务器(无法获得)的图层数据。
 * Part of the map-server stand-in: one layer of the map service, with its fields and features as read
 * from the data file ({"id","name","geometryType","displayField","fields":[...],"features":[{"attributes":
 * {...},"geometry":{...}}]}). Features added by replica sync are numbered on and carry the server
 * generation they were added at.
 */
package cgtstub.mapserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;

final class FeatureLayer {
	static final class Feature {
		final Map<String, Object> attributes;
		final Geometry geometry;
		final long generation;

		Feature(Map<String, Object> attributes, Geometry geometry, long generation) {
			this.attributes = attributes;
			this.geometry = geometry;
			this.generation = generation;
		}
	}

	final int id;
	final String name;
	final String geometryType;
	final String displayField;
	final ArrayNode fields;
	final List<Feature> features = new ArrayList<Feature>();

	FeatureLayer(JsonNode node) throws Exception {
		id = node.path("id").getIntValue();
		name = node.path("name").getTextValue();
		geometryType = node.path("geometryType").getTextValue();
		displayField = node.path("displayField").getTextValue();
		fields = (ArrayNode) node.path("fields");
		for (JsonNode f : node.path("features")) {
			features.add(readFeature(f, 0));
		}
	}

	static Feature readFeature(JsonNode f, long generation) throws Exception {
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		Iterator<Map.Entry<String, JsonNode>> it = f.path("attributes").getFields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			attributes.put(e.getKey(), Json.value(e.getValue()));
		}
		Geometry geometry = f.has("geometry") ? Json.geometry(f.get("geometry").toString()) : null;
		return new Feature(attributes, geometry, generation);
	}

	synchronized List<Feature> snapshot() {
		return new ArrayList<Feature>(features);
	}

	/** 新增要素, OBJECTID 接续编号; 返回新编号 */
	synchronized int add(Map<String, Object> attributes, Geometry geometry, long generation) {
		int max = 0;
		for (Feature f : features) {
			Object oid = f.attributes.get("OBJECTID");
			if (oid instanceof Number) {
				max = Math.max(max, ((Number) oid).intValue());
			}
		}
		Map<String, Object> attrs = new LinkedHashMap<String, Object>(attributes);
		attrs.put("OBJECTID", max + 1);
		features.add(new Feature(attrs, geometry, generation));
		return max + 1;
	}

	/** 字段名(不区分大小写)对应的属性值 */
	static Object attribute(Feature f, String field) {
		for (Map.Entry<String, Object> e : f.attributes.entrySet()) {
			if (e.getKey().equalsIgnoreCase(field)) {
				return e.getValue();
			}
		}
		return null;
	}

	/** 要素 JSON; outFields 为 null 时输出全部属性 */
	static ObjectNode toJson(Feature f, List<String> outFields, boolean withGeometry, SpatialReference sr)
			throws Exception {
		ObjectNode node = Json.M.createObjectNode();
		ObjectNode attrs = node.putObject("attributes");
		for (Map.Entry<String, Object> e : f.attributes.entrySet()) {
			if (outFields == null || containsIgnoreCase(outFields, e.getKey())) {
				attrs.put(e.getKey(), Json.M.valueToTree(e.getValue()));
			}
		}
		if (withGeometry && f.geometry != null) {
			node.put("geometry", Json.M.readTree(GeometryEngine.geometryToJson(sr, f.geometry)));
		}
		return node;
	}

	static boolean containsIgnoreCase(List<String> list, String s) {
		for (String item : list) {
			if (item.equalsIgnoreCase(s)) {
				return true;
			}
		}
		return false;
	}

	ObjectNode info() {
		ObjectNode node = Json.M.createObjectNode();
		node.put("id", id);
		node.put("name", name);
		node.put("geometryType", geometryType);
		node.put("displayField", displayField);
		node.put("fields", fields);
		return node;
	}
}
