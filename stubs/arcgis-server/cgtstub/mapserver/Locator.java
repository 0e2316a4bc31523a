/*
 * 替身的一部分: 代替 ArcGIS 地理编码服务(GeocodeServer, 无法获得)。
 * Part of the map-server stand-in: a locator over the address points of locator.json, an address being
 * its address fields in order (City + Address). An address asked for is matched against each known one by
 * how many of its character pairs they share (Dice coefficient, 0-100); candidates at or above the
 * minimum score come back best first. Reverse geocoding returns the nearest address point within the
 * distance asked for (or the locator's default).
 */
package cgtstub.mapserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;

final class Locator {
	/** 请求有误或找不到地址, 作为错误应答返回 */
	static final class LocatorException extends Exception {
		private static final long serialVersionUID = 1L;

		LocatorException(String message) {
			super(message);
		}
	}

	private final JsonNode data;
	private final ObjectNode spatialReference;
	private final String[] addressFields;
	private final String singleLine;
	private final double minScore;

	Locator(JsonNode data, ObjectNode spatialReference) {
		this.data = data;
		this.spatialReference = spatialReference;
		List<String> fields = new ArrayList<String>();
		for (JsonNode f : data.path("addressFields")) {
			fields.add(f.path("name").getTextValue());
		}
		addressFields = fields.toArray(new String[fields.size()]);
		singleLine = data.path("singleLineAddressField").path("name").getTextValue();
		minScore = data.path("minCandidateScore").getDoubleValue();
	}

	/** 服务描述(GET {GeocodeServer}) */
	ObjectNode describe() {
		ObjectNode node = Json.M.createObjectNode();
		node.put("serviceDescription", data.path("serviceDescription").getTextValue());
		node.put("addressFields", data.path("addressFields"));
		node.put("singleLineAddressField", data.path("singleLineAddressField"));
		node.put("candidateFields", data.path("candidateFields"));
		node.put("spatialReference", spatialReference);
		node.put("locatorProperties", data.path("locatorProperties"));
		return node;
	}

	/** 由各地址字段(或单行地址字段)拼出要查找的地址 */
	private String inputAddress(Map<String, String> p) throws LocatorException {
		String text = p.get(singleLine);
		if (text == null) {
			text = p.get("text");
		}
		if (text == null) {
			StringBuilder sb = new StringBuilder();
			for (String f : addressFields) {
				if (p.get(f) != null) {
					sb.append(p.get(f));
				}
			}
			text = sb.toString();
		}
		if (text.trim().length() == 0) {
			throw new LocatorException("An address is required.");
		}
		return text.trim();
	}

	/** 各地址字段依次相连, 如 大连市 + 人民路1号 */
	private String fullAddress(JsonNode a) {
		StringBuilder sb = new StringBuilder();
		for (String f : addressFields) {
			if (a.path(f).isTextual()) {
				sb.append(a.path(f).getTextValue());
			}
		}
		return sb.toString();
	}

	/** 与 text 匹配的地址, 得分从高到低; 每项为 {得分, 地址数据} */
	private List<Object[]> match(String text) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (JsonNode a : data.path("addresses")) {
			double score = score(text, fullAddress(a));
			if (score >= minScore) {
				found.add(new Object[] { score, a });
			}
		}
		found.sort((x, y) -> Double.compare((Double) y[0], (Double) x[0]));
		return found;
	}

	static double score(String a, String b) {
		Set<String> pa = pairs(a), pb = pairs(b);
		if (pa.isEmpty() || pb.isEmpty()) {
			return a.equals(b) ? 100 : 0;
		}
		int common = 0;
		for (String s : pa) {
			if (pb.contains(s)) {
				common++;
			}
		}
		return Math.round(200.0 * common / (pa.size() + pb.size()) * 100) / 100.0;
	}

	private static Set<String> pairs(String s) {
		Set<String> set = new HashSet<String>();
		String t = s.replaceAll("\\s", "");
		for (int i = 0; i + 1 < t.length(); i++) {
			set.add(t.substring(i, i + 2));
		}
		return set;
	}

	private ObjectNode candidate(JsonNode a, double score, List<String> outFields) {
		ObjectNode c = Json.M.createObjectNode();
		c.put("address", fullAddress(a));
		Json.set(c.putObject("location"), "x", a.path("x").getDoubleValue(), "y", a.path("y").getDoubleValue());
		c.put("score", score);
		ObjectNode attrs = c.putObject("attributes");
		Iterator<Map.Entry<String, JsonNode>> it = a.getFields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			if (!"x".equals(e.getKey()) && !"y".equals(e.getKey())
					&& (outFields == null || FeatureLayer.containsIgnoreCase(outFields, e.getKey()))) {
				attrs.put(e.getKey(), e.getValue());
			}
		}
		return c;
	}

	private static List<String> outFields(Map<String, String> p) {
		String f = p.get("outFields");
		return f == null || "*".equals(f) ? null : java.util.Arrays.asList(f.split(","));
	}

	ObjectNode findAddressCandidates(Map<String, String> p) throws LocatorException {
		ObjectNode reply = Json.M.createObjectNode();
		reply.put("spatialReference", spatialReference);
		ArrayNode candidates = reply.putArray("candidates");
		List<String> out = outFields(p);
		for (Object[] m : match(inputAddress(p))) {
			candidates.add(candidate((JsonNode) m[1], (Double) m[0], out));
		}
		return reply;
	}

	ObjectNode find(Map<String, String> p) throws LocatorException {
		ObjectNode reply = Json.M.createObjectNode();
		reply.put("spatialReference", spatialReference);
		ArrayNode locations = reply.putArray("locations");
		for (Object[] m : match(inputAddress(p))) {
			JsonNode a = (JsonNode) m[1];
			ObjectNode loc = locations.addObject();
			loc.put("name", fullAddress(a));
			ObjectNode feature = loc.putObject("feature");
			Json.set(feature.putObject("geometry"), "x", a.path("x").getDoubleValue(), "y", a.path("y").getDoubleValue());
			feature.putObject("attributes").put("Score", (Double) m[0]);
		}
		return reply;
	}

	ObjectNode reverseGeocode(Map<String, String> p) throws Exception {
		String text = p.get("location");
		if (text == null) {
			throw new LocatorException("A location is required.");
		}
		Point pt;
		if (text.trim().startsWith("{")) {
			Geometry g = Json.geometry(text);
			if (!(g instanceof Point)) {
				throw new LocatorException("The location must be a point.");
			}
			pt = (Point) g;
		} else {
			String[] xy = text.split(",");
			pt = new Point(Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim()));
		}
		double distance = p.get("distance") == null ? 0 : Double.parseDouble(p.get("distance"));
		if (distance <= 0) {
			distance = data.path("locatorProperties").path("defaultReverseGeocodeDistance").getDoubleValue();
		}
		JsonNode best = null;
		double bestMeters = Double.MAX_VALUE;
		for (JsonNode a : data.path("addresses")) {
			double m = Network.meters(new double[] { pt.getX(), pt.getY() },
					new double[] { a.path("x").getDoubleValue(), a.path("y").getDoubleValue() });
			if (m < bestMeters) {
				bestMeters = m;
				best = a;
			}
		}
		if (best == null || bestMeters > distance) {
			throw new LocatorException("Unable to find address for the specified location.");
		}
		ObjectNode reply = Json.M.createObjectNode();
		ObjectNode address = reply.putObject("address");
		for (String f : addressFields) {
			address.put(f, best.path(f).getTextValue());
		}
		Json.set(reply.putObject("location"), "x", best.path("x").getDoubleValue(), "y", best.path("y").getDoubleValue(),
				"spatialReference", spatialReference);
		return reply;
	}

	ObjectNode geocodeAddresses(Map<String, String> p) throws Exception {
		String text = p.get("addresses");
		if (text == null) {
			throw new LocatorException("Addresses are required.");
		}
		ObjectNode reply = Json.M.createObjectNode();
		reply.put("spatialReference", spatialReference);
		ArrayNode locations = reply.putArray("locations");
		for (JsonNode record : Json.M.readTree(text).path("records")) {
			JsonNode attrs = record.path("attributes");
			Map<String, String> fields = new java.util.HashMap<String, String>();
			Iterator<Map.Entry<String, JsonNode>> it = attrs.getFields();
			while (it.hasNext()) {
				Map.Entry<String, JsonNode> e = it.next();
				fields.put(e.getKey(), e.getValue().asText());
			}
			List<Object[]> found = match(inputAddress(fields));
			ObjectNode loc;
			if (found.isEmpty()) {
				loc = locations.addObject();
				loc.put("address", "");
				loc.put("score", 0);
				loc.putObject("attributes").put("Status", "U");
			} else {
				loc = candidate((JsonNode) found.get(0)[1], (Double) found.get(0)[0], null);
				((ObjectNode) loc.get("attributes")).put("Status", "M");
				locations.add(loc);
			}
			((ObjectNode) loc.get("attributes")).put("ResultID", attrs.path("OBJECTID").getIntValue());
		}
		return reply;
	}
}
