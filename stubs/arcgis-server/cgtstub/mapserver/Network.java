/*
 * 替身的一部分: 代替 ArcGIS 网络分析服务(NAServer, 无法获得)。
 * Part of the map-server stand-in: route and closest-facility solves on the road network made from the
 * road layer's polylines (a node at each vertex, roads meeting where they share a vertex). Each stop,
 * incident or facility is placed at the nearest point of a road (within the snap tolerance), the shortest
 * path by the impedance (Length in metres, or Time in minutes at the network's speed) is found with Dijkstra, and
 * the reply carries the route line, a summary and turn-by-turn directions in the requested length unit.
 */
package cgtstub.mapserver;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;

final class Network {
	/** 求解失败(如停靠点无法定位或不连通), 作为错误应答返回 */
	static final class SolveException extends Exception {
		private static final long serialVersionUID = 1L;

		SolveException(String message) {
			super(message);
		}
	}

	private static final class Edge {
		final int to;
		final double meters;
		final String road;

		Edge(int to, double meters, String road) {
			this.to = to;
			this.meters = meters;
			this.road = road;
		}
	}

	private static final class Stop {
		final String name;
		final Point point;
		final int node;
		final double connector; // 到最近节点的米数

		Stop(String name, Point point, int node, double connector) {
			this.name = name;
			this.point = point;
			this.node = node;
			this.connector = connector;
		}
	}

	/** 一条路径: 节点序列和经过的边 */
	private static final class Path {
		final List<Integer> nodes = new ArrayList<Integer>();
		final List<Edge> edges = new ArrayList<Edge>();
		double cost;
	}

	/** 节点和边; 每次求解在副本上为停靠点加入临时节点 */
	private static final class Graph {
		final List<double[]> nodes = new ArrayList<double[]>();
		final List<List<Edge>> adjacency = new ArrayList<List<Edge>>();
		/** 道路线段的两端节点, 及该线段的边(长度、路名) */
		final List<int[]> segments = new ArrayList<int[]>();
		final List<Edge> segmentEdges = new ArrayList<Edge>();

		int addNode(double[] xy) {
			nodes.add(xy);
			adjacency.add(new ArrayList<Edge>());
			return nodes.size() - 1;
		}

		void connect(int a, int b, double meters, String road) {
			adjacency.get(a).add(new Edge(b, meters, road));
			adjacency.get(b).add(new Edge(a, meters, road));
		}

		Graph copy() {
			Graph g = new Graph();
			g.nodes.addAll(nodes);
			for (List<Edge> list : adjacency) {
				g.adjacency.add(new ArrayList<Edge>(list));
			}
			g.segments.addAll(segments);
			g.segmentEdges.addAll(segmentEdges);
			return g;
		}
	}

	private final JsonNode config;
	private final ObjectNode spatialReference;
	private final Graph network = new Graph();
	private final double speedKmh;
	private final double snapTolerance;

	/**
	 * @param config network.json: name, roadLayer, nameField, speedKmh, snapTolerance(米) 及服务默认参数
	 */
	Network(JsonNode config, FeatureLayer roads, ObjectNode spatialReference) {
		this.config = config;
		this.spatialReference = spatialReference;
		speedKmh = config.path("speedKmh").getDoubleValue();
		snapTolerance = config.path("snapTolerance").getDoubleValue();
		String nameField = config.path("nameField").getTextValue();
		Map<String, Integer> index = new HashMap<String, Integer>();
		for (FeatureLayer.Feature f : roads.snapshot()) {
			MultiPath line = (MultiPath) f.geometry;
			Object road = FeatureLayer.attribute(f, nameField);
			for (int p = 0; p < line.getPathCount(); p++) {
				int prev = -1;
				for (int i = line.getPathStart(p); i < line.getPathEnd(p); i++) {
					Point v = line.getPoint(i);
					String key = Math.round(v.getX() * 1e7) + "," + Math.round(v.getY() * 1e7);
					Integer n = index.get(key);
					if (n == null) {
						n = network.addNode(new double[] { v.getX(), v.getY() });
						index.put(key, n);
					}
					if (prev >= 0 && prev != n) {
						double m = meters(network.nodes.get(prev), network.nodes.get(n));
						String name = road == null ? "" : road.toString();
						network.connect(prev, n, m, name);
						network.segments.add(new int[] { prev, n });
						network.segmentEdges.add(new Edge(n, m, name));
					}
					prev = n;
				}
			}
		}
	}

	/** 服务描述(GET {NAServer}/Route 或 /ClosestFacility) */
	ObjectNode describe(String layerName) {
		ObjectNode node = Json.M.createObjectNode();
		node.put("layerName", layerName);
		node.put("layerType", "Route".equals(layerName) ? "esriNAServerRouteLayer" : "esriNAServerClosestFacilityLayer");
		node.putAll((ObjectNode) config.path("defaults"));
		node.put("outputSpatialReference", spatialReference);
		ObjectNode dataset = node.putObject("networkDataset");
		dataset.put("name", config.path("name").getTextValue());
		ArrayNode attrs = dataset.putArray("networkAttributes");
		Json.set(attrs.addObject(), "name", "Length", "usageType", "esriNAUTCost", "units", "esriNAUMeters");
		Json.set(attrs.addObject(), "name", "Time", "usageType", "esriNAUTCost", "units", "esriNAUMinutes");
		return node;
	}

	private String param(Map<String, String> p, String name) {
		String v = p.get(name);
		return v != null && v.length() > 0 ? v : config.path("defaults").path(name).getTextValue();
	}

	private boolean byTime(Map<String, String> p) throws SolveException {
		String impedance = param(p, "impedanceAttributeName");
		if (impedance == null) {
			impedance = config.path("defaults").path("impedance").getTextValue();
		}
		if (!"Length".equals(impedance) && !"Time".equals(impedance)) {
			throw new SolveException("Invalid impedance attribute: " + impedance);
		}
		return "Time".equals(impedance);
	}

	/** 路径求解 (solve) */
	ObjectNode solveRoute(Map<String, String> p) throws Exception {
		Graph g = network.copy();
		List<Stop> stops = readStops(g, p.get("stops"), "位置 ");
		if (stops.size() < 2) {
			throw new SolveException("At least two stops are required.");
		}
		boolean byTime = byTime(p);
		Unit unit = Unit.of(lengthUnit(p));
		List<Path> legs = new ArrayList<Path>();
		// Stops are always visited in the order given and no barriers are read, while the ArcGIS
		// route solve can reorder stops when findBestSequence is true and honours point, line and
		// polygon barriers passed in the request.
		for (int i = 0; i + 1 < stops.size(); i++) {
			legs.add(shortest(g, stops.get(i).node, stops.get(i + 1).node, byTime));
		}
		ObjectNode reply = Json.M.createObjectNode();
		String routeName = stops.get(0).name + " - " + stops.get(stops.size() - 1).name;
		List<double[]> line = new ArrayList<double[]>();
		ArrayNode steps = Json.M.createArrayNode();
		double meters = 0;
		for (int i = 0; i < legs.size(); i++) {
			meters += leg(g, stops.get(i), stops.get(i + 1), legs.get(i), i == 0, i == legs.size() - 1, unit, line, steps);
		}
		if (!"false".equals(p.get("returnRoutes"))) {
			reply.put("routes", routes(new Object[][] { { 1, routeName, meters, line, null } }));
		}
		if (!"false".equals(p.get("returnDirections"))) {
			ArrayNode directions = reply.putArray("directions");
			directions.add(direction(1, routeName, meters, line, steps, unit));
		}
		// The reply never carries stops or barriers, even when returnStops or returnBarriers is
		// true, unlike the ArcGIS route solve, which returns them when asked.
		reply.putArray("messages");
		return reply;
	}

	/** 最近设施点求解 (solveClosestFacility) */
	ObjectNode solveClosestFacility(Map<String, String> p) throws Exception {
		Graph g = network.copy();
		List<Stop> incidents = readStops(g, p.get("incidents"), "事件 ");
		List<Stop> facilities = readStops(g, p.get("facilities"), "设施 ");
		if (incidents.isEmpty() || facilities.isEmpty()) {
			throw new SolveException("Incidents and facilities are required.");
		}
		boolean byTime = byTime(p);
		Unit unit = Unit.of(lengthUnit(p));
		String count = param(p, "defaultTargetFacilityCount");
		int target = count == null ? config.path("defaults").path("facilityCount").getIntValue() : Integer.parseInt(count);
		String cutoffText = param(p, "defaultCutoff");
		double cutoff = cutoffText == null ? Double.POSITIVE_INFINITY : Double.parseDouble(cutoffText);
		boolean fromFacility = "esriNATravelDirectionFromFacility".equals(p.get("travelDirection"));
		List<Object[]> found = new ArrayList<Object[]>();
		ArrayNode directions = Json.M.createArrayNode();
		for (int i = 0; i < incidents.size(); i++) {
			final Stop incident = incidents.get(i);
			List<Object[]> ranked = new ArrayList<Object[]>();
			for (int j = 0; j < facilities.size(); j++) {
				Stop facility = facilities.get(j);
				Path path = fromFacility ? shortestOrNull(g, facility.node, incident.node, byTime)
						: shortestOrNull(g, incident.node, facility.node, byTime);
				if (path != null && path.cost <= cutoff) {
					ranked.add(new Object[] { j, path });
				}
			}
			ranked.sort((a, b) -> Double.compare(((Path) a[1]).cost, ((Path) b[1]).cost));
			for (int r = 0; r < Math.min(target, ranked.size()); r++) {
				int j = (Integer) ranked.get(r)[0];
				Stop from = fromFacility ? facilities.get(j) : incident;
				Stop to = fromFacility ? incident : facilities.get(j);
				int routeId = found.size() + 1;
				String name = from.name + " - " + to.name;
				List<double[]> line = new ArrayList<double[]>();
				ArrayNode steps = Json.M.createArrayNode();
				double meters = leg(g, from, to, (Path) ranked.get(r)[1], true, true, unit, line, steps);
				found.add(new Object[] { routeId, name, meters, line, new int[] { j + 1, i + 1, r + 1 } });
				directions.add(direction(routeId, name, meters, line, steps, unit));
			}
		}
		if (found.isEmpty()) {
			throw new SolveException("No solution found.");
		}
		ObjectNode reply = Json.M.createObjectNode();
		if (!"false".equals(p.get("returnCFRoutes"))) {
			reply.put("routes", routes(found.toArray(new Object[0][])));
		}
		if ("true".equals(p.get("returnDirections"))) {
			reply.put("directions", directions);
		}
		if ("true".equals(p.get("returnFacilities"))) {
			reply.put("facilities", stopsJson(facilities));
		}
		if ("true".equals(p.get("returnIncidents"))) {
			reply.put("incidents", stopsJson(incidents));
		}
		reply.putArray("messages");
		return reply;
	}

	private String lengthUnit(Map<String, String> p) {
		String u = p.get("directionsLengthUnits");
		if (u == null || u.length() == 0) {
			u = p.get("directionsLengthUnit");
		}
		return u == null || u.length() == 0 || "default".equals(u) ? param(p, "directionsLengthUnits") : u;
	}

	/** 一段行程: 出发(或经过)、沿路行驶、到达; 追加路线点和方向, 返回米数 */
	private double leg(Graph g, Stop from, Stop to, Path path, boolean first, boolean last, Unit unit, List<double[]> line,
			ArrayNode steps) {
		double[] a = { from.point.getX(), from.point.getY() };
		double[] b = { to.point.getX(), to.point.getY() };
		List<double[]> depart = Arrays.asList(a, g.nodes.get(from.node));
		// Direction texts are always written in Chinese here and directionsLanguage is not read,
		// whereas ArcGIS writes directions in the language that parameter asks for.
		steps.add(step((first ? "从" : "从经停点") + from.name + "出发", from.connector, depart, unit));
		if (line.isEmpty()) {
			line.add(a);
		}
		line.add(g.nodes.get(from.node));
		double total = from.connector + to.connector;
		int i = 0;
		while (i < path.edges.size()) {
			String road = path.edges.get(i).road;
			List<double[]> part = new ArrayList<double[]>();
			part.add(g.nodes.get(path.nodes.get(i)));
			double m = 0;
			while (i < path.edges.size() && path.edges.get(i).road.equals(road)) {
				m += path.edges.get(i).meters;
				part.add(g.nodes.get(path.nodes.get(i + 1)));
				line.add(g.nodes.get(path.nodes.get(i + 1)));
				i++;
			}
			total += m;
			steps.add(step("沿" + road + "行驶" + unit.format(m), m, part, unit));
		}
		line.add(b);
		steps.add(step((last ? "到达终点" : "到达") + to.name, to.connector, Arrays.asList(g.nodes.get(to.node), b), unit));
		return total;
	}

	private ObjectNode step(String text, double meters, List<double[]> points, Unit unit) {
		ObjectNode f = Json.M.createObjectNode();
		Json.set(f.putObject("attributes"), "text", text, "length", unit.convert(meters), "time", minutes(meters));
		f.putObject("geometry").put("paths", paths(points));
		return f;
	}

	private ObjectNode direction(int routeId, String name, double meters, List<double[]> line, ArrayNode steps,
			Unit unit) {
		ObjectNode d = Json.M.createObjectNode();
		d.put("routeId", routeId);
		d.put("routeName", name);
		ObjectNode summary = d.putObject("summary");
		summary.put("totalLength", unit.convert(meters));
		summary.put("totalTime", minutes(meters));
		summary.put("totalDriveTime", minutes(meters));
		double xmin = Double.MAX_VALUE, ymin = Double.MAX_VALUE, xmax = -Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
		for (double[] pt : line) {
			xmin = Math.min(xmin, pt[0]);
			ymin = Math.min(ymin, pt[1]);
			xmax = Math.max(xmax, pt[0]);
			ymax = Math.max(ymax, pt[1]);
		}
		Json.set(summary.putObject("envelope"), "xmin", xmin, "ymin", ymin, "xmax", xmax, "ymax", ymax,
				"spatialReference", spatialReference);
		d.put("features", steps);
		return d;
	}

	/** routes 要素集; 每行: ObjectID, 名称, 米数, 路线点, [FacilityID, IncidentID, FacilityRank] 或 null */
	private ObjectNode routes(Object[][] rows) {
		ObjectNode fs = Json.M.createObjectNode();
		fs.put("geometryType", "esriGeometryPolyline");
		// Geometries always come back in the service's own spatial reference because outSR is not
		// read here, while ArcGIS projects the output to the spatial reference given by that
		// parameter.
		fs.put("spatialReference", spatialReference);
		ArrayNode features = fs.putArray("features");
		for (Object[] row : rows) {
			ObjectNode f = features.addObject();
			ObjectNode attrs = f.putObject("attributes");
			attrs.put("ObjectID", (Integer) row[0]);
			attrs.put("Name", (String) row[1]);
			attrs.put("Total_Length", (Double) row[2]);
			attrs.put("Total_Time", minutes((Double) row[2]));
			if (row[4] != null) {
				int[] ids = (int[]) row[4];
				attrs.put("FacilityID", ids[0]);
				attrs.put("IncidentID", ids[1]);
				attrs.put("FacilityRank", ids[2]);
			}
			@SuppressWarnings("unchecked")
			List<double[]> line = (List<double[]>) row[3];
			f.putObject("geometry").put("paths", paths(line));
		}
		return fs;
	}

	private ObjectNode stopsJson(List<Stop> stops) {
		ObjectNode fs = Json.M.createObjectNode();
		fs.put("geometryType", "esriGeometryPoint");
		fs.put("spatialReference", spatialReference);
		ArrayNode features = fs.putArray("features");
		for (int i = 0; i < stops.size(); i++) {
			ObjectNode f = features.addObject();
			Json.set(f.putObject("attributes"), "ObjectID", i + 1, "Name", stops.get(i).name);
			Json.set(f.putObject("geometry"), "x", stops.get(i).point.getX(), "y", stops.get(i).point.getY());
		}
		return fs;
	}

	private static ArrayNode paths(List<double[]> points) {
		ArrayNode paths = Json.M.createArrayNode();
		ArrayNode path = paths.addArray();
		for (double[] pt : points) {
			ArrayNode xy = path.addArray();
			xy.add(pt[0]);
			xy.add(pt[1]);
		}
		return paths;
	}

	private double minutes(double meters) {
		return meters / 1000 / speedKmh * 60;
	}

	/** 停靠点: 要素 JSON ({"features":[...]}) 或压缩形式 x,y;x,y */
	private List<Stop> readStops(Graph g, String text, String defaultName) throws Exception {
		List<Stop> stops = new ArrayList<Stop>();
		if (text == null || text.trim().length() == 0) {
			return stops;
		}
		List<Object[]> raw = new ArrayList<Object[]>();
		if (text.trim().startsWith("{")) {
			JsonNode node = Json.M.readTree(text);
			// A stop, incident or facility set given as an object with a url member is refused in
			// this stub, while the ArcGIS solve operations also accept features fetched from such
			// a URL.
			if (node.has("url")) {
				throw new SolveException("Features by URL are not supported.");
			}
			for (JsonNode f : node.path("features")) {
				Geometry geometry = Json.geometry(f.path("geometry").toString());
				if (!(geometry instanceof Point)) {
					throw new SolveException("Stops must be points.");
				}
				raw.add(new Object[] { f.path("attributes").path("Name").getTextValue(), geometry });
			}
		} else {
			for (String pair : text.split(";")) {
				String[] xy = pair.split(",");
				raw.add(new Object[] { null, new Point(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])) });
			}
		}
		Map<Integer, List<double[]>> onSegment = new HashMap<Integer, List<double[]>>();
		for (Object[] r : raw) {
			Point pt = (Point) r[1];
			String name = r[0] != null ? (String) r[0] : defaultName + (stops.size() + 1);
			double[] xy = { pt.getX(), pt.getY() };
			int best = -1;
			double bestMeters = Double.MAX_VALUE, bestT = 0;
			for (int i = 0; i < g.segments.size(); i++) {
				double t = project(xy, g.nodes.get(g.segments.get(i)[0]), g.nodes.get(g.segments.get(i)[1]));
				double m = meters(xy, along(g, i, t));
				if (m < bestMeters) {
					bestMeters = m;
					best = i;
					bestT = t;
				}
			}
			if (best < 0 || bestMeters > snapTolerance) {
				throw new SolveException("Location \"" + name + "\" is unlocated: no road within "
						+ (long) snapTolerance + " meters.");
			}
			// 在道路上的落点加一个节点, 与线段两端及同一线段上的其他落点相连
			int[] seg = g.segments.get(best);
			Edge road = g.segmentEdges.get(best);
			int v = g.addNode(along(g, best, bestT));
			g.connect(v, seg[0], road.meters * bestT, road.road);
			g.connect(v, seg[1], road.meters * (1 - bestT), road.road);
			List<double[]> others = onSegment.computeIfAbsent(best, k -> new ArrayList<double[]>());
			for (double[] o : others) {
				g.connect(v, (int) o[0], road.meters * Math.abs(bestT - o[1]), road.road);
			}
			others.add(new double[] { v, bestT });
			stops.add(new Stop(name, pt, v, bestMeters));
		}
		return stops;
	}

	/** 点在线段上的投影位置(0-1), 经度按纬度缩放 */
	private static double project(double[] p, double[] a, double[] b) {
		double k = Math.cos(Math.toRadians(a[1]));
		double dx = (b[0] - a[0]) * k, dy = b[1] - a[1];
		double len2 = dx * dx + dy * dy;
		if (len2 == 0) {
			return 0;
		}
		double t = ((p[0] - a[0]) * k * dx + (p[1] - a[1]) * dy) / len2;
		return Math.max(0, Math.min(1, t));
	}

	private static double[] along(Graph g, int segment, double t) {
		double[] a = g.nodes.get(g.segments.get(segment)[0]), b = g.nodes.get(g.segments.get(segment)[1]);
		return new double[] { a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t };
	}

	private Path shortest(Graph g, int from, int to, boolean byTime) throws SolveException {
		Path p = shortestOrNull(g, from, to, byTime);
		if (p == null) {
			throw new SolveException("No solution found.");
		}
		return p;
	}

	/** Dijkstra; 不连通时返回 null */
	private Path shortestOrNull(Graph g, int from, int to, boolean byTime) {
		int size = g.nodes.size();
		double[] cost = new double[size];
		int[] prev = new int[size];
		Edge[] via = new Edge[size];
		Arrays.fill(cost, Double.POSITIVE_INFINITY);
		Arrays.fill(prev, -1);
		cost[from] = 0;
		PriorityQueue<double[]> queue = new PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
		queue.add(new double[] { 0, from });
		while (!queue.isEmpty()) {
			double[] head = queue.poll();
			int n = (int) head[1];
			if (head[0] > cost[n]) {
				continue;
			}
			if (n == to) {
				break;
			}
			for (Edge e : g.adjacency.get(n)) {
				// Every road edge is two-way here and Time is only the length at the single
				// configured speedKmh, while the ArcGIS solver takes travel time and restrictions
				// such as one-way streets from the network dataset's own attributes.
				double c = cost[n] + (byTime ? minutes(e.meters) : e.meters);
				if (c < cost[e.to]) {
					cost[e.to] = c;
					prev[e.to] = n;
					via[e.to] = e;
					queue.add(new double[] { c, e.to });
				}
			}
		}
		if (Double.isInfinite(cost[to])) {
			return null;
		}
		Path path = new Path();
		path.cost = cost[to];
		for (int n = to; n != -1; n = prev[n]) {
			path.nodes.add(0, n);
			if (via[n] != null) {
				path.edges.add(0, via[n]);
			}
		}
		return path;
	}

	/** 两个经纬度点之间的米数(球面) */
	static double meters(double[] a, double[] b) {
		double r = 6371008.8;
		double lat1 = Math.toRadians(a[1]), lat2 = Math.toRadians(b[1]);
		double dLat = lat2 - lat1, dLon = Math.toRadians(b[0] - a[0]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(h));
	}

	/** 方向的长度单位 */
	private enum Unit {
		KILOMETERS("esriNAUKilometers", 1000, "公里"), METERS("esriNAUMeters", 1, "米"),
		MILES("esriNAUMiles", 1609.344, "英里"), NAUTICAL_MILES("esriNAUNauticalMiles", 1852, "海里"),
		FEET("esriNAUFeet", 0.3048, "英尺"), YARDS("esriNAUYards", 0.9144, "码");

		final String token;
		final double meters;
		final String label;

		Unit(String token, double meters, String label) {
			this.token = token;
			this.meters = meters;
			this.label = label;
		}

		static Unit of(String token) throws SolveException {
			for (Unit u : values()) {
				if (u.token.equals(token)) {
					return u;
				}
			}
			throw new SolveException("Invalid directions length units: " + token);
		}

		double convert(double m) {
			return m / meters;
		}

		String format(double m) {
			return new DecimalFormat("0.##").format(convert(m)) + label;
		}
	}
}
