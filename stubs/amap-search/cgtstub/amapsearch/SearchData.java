/*
 * 替身的一部分: 代替高德搜索服务(无法获得)的数据和计算。地点在 places.json
 * ([{"id","title","snippet","city","location":[经度,纬度]}]), 道路网在 roads.json
 * ([{"name","points":[[经度,纬度],...]}], 各路在坐标相同的点相交)。
 * Part of the AMap search stand-in: its data and the answers computed from it. Places are found by
 * keyword in their title or snippet, within the query's city code (empty means all). A drive
 * snaps start and target to the nearest road points and takes the shortest way over the road network
 * (roads meet where they share a point); each stretch along one road is a step, and the action onto it
 * comes from the turn angle at the junction (the first step has none).
 */
package cgtstub.amapsearch;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public final class SearchData {
	/** 查询失败(数据读不到)时回调的 rCode */
	public static final int ERROR_IO = 27;

	/** 数据目录 */
	public static File dir = new File("stubs/amap-search/data");

	private static final ObjectMapper M = new ObjectMapper();

	private SearchData() {
	}

	public static void onMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** 按关键字查地点, 取第 pageNum 页(从 0 开始) */
	public static ArrayList<PoiItem> findPlaces(String keyword, String city, int pageNum, int pageSize)
			throws IOException {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (JsonNode p : M.readTree(new File(dir, "places.json"))) {
			String title = p.path("title").getTextValue();
			String snippet = p.path("snippet").getTextValue();
			boolean inCity = city == null || city.length() == 0 || city.equals(p.path("city").getTextValue());
			if (inCity && (title.contains(keyword) || snippet.contains(keyword))) {
				JsonNode loc = p.path("location");
				found.add(new PoiItem(p.path("id").getTextValue(),
						new LatLonPoint(loc.get(1).getDoubleValue(), loc.get(0).getDoubleValue()), title, snippet));
			}
		}
		int from = Math.min(pageNum * pageSize, found.size());
		return new ArrayList<PoiItem>(found.subList(from, Math.min(from + pageSize, found.size())));
	}

	/** 从 from 到 to 的最短驾车路线; 两点之间没有路时返回 null */
	public static DrivePath drive(LatLonPoint from, LatLonPoint to) throws IOException {
		// 道路网: 点, 及每点出发的边(目标点, 路名)
		List<double[]> nodes = new ArrayList<double[]>();
		Map<String, Integer> index = new HashMap<String, Integer>();
		List<List<Object[]>> edges = new ArrayList<List<Object[]>>();
		for (JsonNode road : M.readTree(new File(dir, "roads.json"))) {
			String name = road.path("name").getTextValue();
			int last = -1;
			for (JsonNode pt : road.path("points")) {
				double[] xy = { pt.get(0).getDoubleValue(), pt.get(1).getDoubleValue() };
				String key = xy[0] + "," + xy[1];
				Integer n = index.get(key);
				if (n == null) {
					n = nodes.size();
					index.put(key, n);
					nodes.add(xy);
					edges.add(new ArrayList<Object[]>());
				}
				if (last >= 0) {
					edges.get(last).add(new Object[] { n, name });
					edges.get(n).add(new Object[] { last, name });
				}
				last = n;
			}
		}
		int start = nearest(nodes, from), target = nearest(nodes, to);

		// Dijkstra
		int count = nodes.size();
		double[] dist = new double[count];
		int[] prev = new int[count];
		String[] prevRoad = new String[count];
		boolean[] done = new boolean[count];
		Arrays.fill(dist, Double.MAX_VALUE);
		dist[start] = 0;
		while (true) {
			int u = -1;
			for (int i = 0; i < count; i++) {
				if (!done[i] && dist[i] < Double.MAX_VALUE && (u < 0 || dist[i] < dist[u])) {
					u = i;
				}
			}
			if (u < 0 || u == target) {
				break;
			}
			done[u] = true;
			for (Object[] e : edges.get(u)) {
				int v = (Integer) e[0];
				double d = dist[u] + metres(nodes.get(u), nodes.get(v));
				if (d < dist[v]) {
					dist[v] = d;
					prev[v] = u;
					prevRoad[v] = (String) e[1];
				}
			}
		}
		if (start == target || dist[target] == Double.MAX_VALUE) {
			return null;
		}
		List<Integer> way = new ArrayList<Integer>();
		for (int n = target; n != start; n = prev[n]) {
			way.add(0, n);
		}
		way.add(0, start);

		// 沿同一条路的一段为一个路段
		List<DriveStep> steps = new ArrayList<DriveStep>();
		int first = 0;
		for (int i = 1; i < way.size(); i++) {
			boolean end = i == way.size() - 1 || !prevRoad[way.get(i + 1)].equals(prevRoad[way.get(i)]);
			if (end) {
				List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();
				for (int j = first; j <= i; j++) {
					double[] xy = nodes.get(way.get(j));
					polyline.add(new LatLonPoint(xy[1], xy[0]));
				}
				String action = "";
				if (first > 0) {
					action = action(bearing(nodes.get(way.get(first - 1)), nodes.get(way.get(first))),
							bearing(nodes.get(way.get(first)), nodes.get(way.get(first + 1))));
				}
				steps.add(new DriveStep(action, polyline));
				first = i;
			}
		}
		return new DrivePath(steps);
	}

	/** 由驶来方向和驶出方向(方位角, 度)得出路口动作 */
	static String action(double in, double out) {
		double turn = out - in;
		while (turn > 180) {
			turn -= 360;
		}
		while (turn <= -180) {
			turn += 360;
		}
		double a = Math.abs(turn);
		if (a <= 30) {
			return "直行";
		} else if (a <= 60) {
			return turn > 0 ? "向右前方行驶" : "向左前方行驶";
		} else if (a <= 150) {
			return turn > 0 ? "右转" : "左转";
		}
		return turn > 0 ? "右转调头" : "左转调头";
	}

	private static int nearest(List<double[]> nodes, LatLonPoint p) {
		double[] xy = { p.getLongitude(), p.getLatitude() };
		int best = 0;
		for (int i = 1; i < nodes.size(); i++) {
			if (metres(nodes.get(i), xy) < metres(nodes.get(best), xy)) {
				best = i;
			}
		}
		return best;
	}

	private static double metres(double[] a, double[] b) {
		double dx = (b[0] - a[0]) * Math.cos(Math.toRadians((a[1] + b[1]) / 2));
		return Math.toRadians(Math.hypot(dx, b[1] - a[1])) * 6371229;
	}

	/** 方位角: 正北为 0, 顺时针 */
	private static double bearing(double[] a, double[] b) {
		double dx = (b[0] - a[0]) * Math.cos(Math.toRadians((a[1] + b[1]) / 2));
		return Math.toDegrees(Math.atan2(dx, b[1] - a[1]));
	}
}
