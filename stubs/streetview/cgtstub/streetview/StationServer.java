/*
 * 替身: 代替实景库的站点数据库(MongoDB 线协议, 无法获得)。
 * Stand-in for the street-view station store, which can't be had. The library's station client (StationRequester,
 * the station threads, MapDataService) speaks the MongoDB wire protocol to it: database DataBase, collections
 * TrueMapStation, TrueMapJunction and TrueMapCamera. This server is mongo-java-server's in-memory backend, filled at
 * start from <dataDir>/<collection>.json (a JSON array of documents each), plus what that backend lacks: the legacy
 * $near query on a coordinate pair ({LonLatShape: {$near: [lon, lat], $maxDistance: d}}), answered as a 2d index
 * would: planar distance in coordinate units to the field's first two values, within $maxDistance, nearest first.
 * Binds 127.0.0.1 only.
 */
package cgtstub.streetview;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.wire.message.MongoMessage;

public class StationServer {
	/** 站点库名, 即 FetchStationManager 传给 MapConfig 的库名 */
	public static final String DATABASE = "DataBase";

	private final MongoServer server;

	private StationServer(int port, File dataDir) throws IOException {
		StationBackend backend = new StationBackend();
		load(backend.resolveDatabase(DATABASE), dataDir);
		server = new MongoServer(backend);
		server.bind("127.0.0.1", port);
	}

	/**
	 * @param port 端口, 0为任一空闲端口
	 * @param dataDir TrueMapStation.json 等数据文件所在目录
	 */
	public static StationServer start(int port, File dataDir) throws IOException {
		return new StationServer(port, dataDir);
	}

	public int getPort() {
		return server.getLocalAddress().getPort();
	}

	public void stop() {
		server.shutdownNow();
	}

	/** 每个 <集合名>.json 是一个文档数组 */
	private static void load(MongoDatabase db, File dataDir) throws IOException {
		File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
		if (files == null) {
			throw new IOException("no data directory: " + dataDir);
		}
		for (File file : files) {
			String name = file.getName().substring(0, file.getName().length() - 5);
			String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			// 扩展 JSON 按 BSON 类型读入: 整数为 Int32, 小数为 double, {"$date":...} 为日期
			List<?> docs = (List<?>) org.bson.Document.parse("{\"d\":" + json + "}").get("d");
			List<Document> converted = new ArrayList<Document>();
			for (Object doc : docs) {
				converted.add((Document) convert(doc));
			}
			db.createCollectionOrThrowIfExists(name).insertDocuments(converted);
		}
	}

	private static Object convert(Object value) {
		if (value instanceof Map) {
			Document doc = new Document();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				doc.put((String) e.getKey(), convert(e.getValue()));
			}
			return doc;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object o : (List<?>) value) {
				list.add(convert(o));
			}
			return list;
		}
		if (value instanceof Date) {
			return ((Date) value).toInstant();
		}
		return value;
	}

	/** 内存库加上 find 命令(OP_MSG)里的 $near 查询 */
	private static class StationBackend extends MemoryBackend {
		@Override
		public Document handleMessage(MongoMessage message) {
			Document query = message.getDocument();
			if (query.containsKey("find") && query.get("filter") instanceof Document) {
				Document filter = (Document) query.get("filter");
				for (String field : filter.keySet()) {
					Object condition = filter.get(field);
					if (condition instanceof Document && ((Document) condition).containsKey("$near")) {
						return findNear(message.getDatabaseName(), query, filter, field);
					}
				}
			}
			return super.handleMessage(message);
		}

		private Document findNear(String databaseName, Document query, Document filter, String field) {
			String collectionName = (String) query.get("find");
			Document condition = (Document) filter.get(field);
			double[] center = pair(condition.get("$near"));
			Object max = condition.get("$maxDistance");
			double maxDistance = max instanceof Number ? ((Number) max).doubleValue() : Double.MAX_VALUE;
			Document rest = new Document(filter);
			rest.remove(field);

			List<Document> found = new ArrayList<Document>();
			List<Double> distances = new ArrayList<Double>();
			MongoCollection<?> collection = resolveDatabase(databaseName).resolveCollection(collectionName, false);
			if (collection != null) {
				for (Document doc : collection.handleQuery(rest)) {
					double[] p = pair(doc.get(field));
					if (p == null) {
						continue;
					}
					double d = Math.hypot(p[0] - center[0], p[1] - center[1]);
					if (d > maxDistance) {
						continue;
					}
					int i = 0;
					while (i < distances.size() && distances.get(i) <= d) {
						i++;
					}
					distances.add(i, d);
					found.add(i, doc);
				}
			}
			int limit = query.get("limit") instanceof Number ? Math.abs(((Number) query.get("limit")).intValue()) : 0;
			if (limit == 0) {
				limit = 100; // 与 mongod 的 $near 默认上限相同
			}
			if (found.size() > limit) {
				found = new ArrayList<Document>(found.subList(0, limit));
			}
			Document cursor = new Document("id", 0L)
					.append("ns", databaseName + "." + collectionName)
					.append("firstBatch", found);
			return new Document("cursor", cursor).append("ok", 1.0);
		}

		/** 坐标对: 数组或内嵌文档的前两个数值 (2d 索引的取法) */
		private static double[] pair(Object value) {
			Collection<?> values = null;
			if (value instanceof Map) {
				values = ((Map<?, ?>) value).values();
			} else if (value instanceof Collection) {
				values = (Collection<?>) value;
			}
			if (values == null || values.size() < 2) {
				return null;
			}
			Iterator<?> it = values.iterator();
			Object x = it.next();
			Object y = it.next();
			if (!(x instanceof Number) || !(y instanceof Number)) {
				return null;
			}
			return new double[] { ((Number) x).doubleValue(), ((Number) y).doubleValue() };
		}
	}

	/** 参数: 端口 [数据目录] */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: StationServer port [dataDir]");
			System.exit(2);
		}
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/streetview/data");
		StationServer s = start(Integer.parseInt(args[0]), dataDir);
		System.out.println("street-view station store stand-in at 127.0.0.1:" + s.getPort() + "/" + DATABASE);
	}
}
