/*
 * Wraps access to the TrueMapStation collection of a MongoDB server chosen by the static
 * currentMode. connect maps the mode to a MapConfig entry, stores it in the static currentServer
 * and opens a client. Every query here and in the station threads then reads
 * currentServer.getPath(), so connect must run before that read. The start methods hand their
 * arguments to a worker thread that posts to a Handler, while the other methods query
 * synchronously, opening and closing a client per call. Geo lookups match on LonLatShape with
 * $near and $maxDistance.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.entity.LDPoint;
import com.qualelin.truevision.LDProPoint;
import com.qualelin.truevision.StationInfoOpen;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoException;

import java.util.List;
import java.util.Vector;

import org.bson.BSONObject;

public class StationRequester {

	public static int MODE_ONE = 2;
	public static int MODE_TWO = 3;
	public static int MODE_THREE = 5;
	public static int MODE_FOUR = 6;
	public static int MODE_FIVE = 7;
	public static int MODE_SIX = 8;
	public static int currentMode = MODE_ONE;
	/**
	 * Shared by all instances and threads; connect overwrites it on each call, and callers read
	 * its path right after.
	 */
	public static TileConfig currentServer = null;
	private Vector cache = new Vector();

	public StationRequester() {
	};

	// Picks the server configuration for the current mode and opens a client to it.
	public MongoClient connect() {
		MongoClient client = null;
		try {
			// With a currentMode matching none of the six constants, the previous currentServer is
			// kept. If it is still null, getUrl throws a NullPointerException, which these catches
			// don't cover, so it reaches the caller.
			if (currentMode == MODE_ONE)
				currentServer = MapConfig.mmsTileConfig;
			else if (currentMode == MODE_TWO)
				currentServer = MapConfig.seqPanoTileConfig;
			else if (currentMode == MODE_THREE)
				currentServer = MapConfig.singlePanoTileConfig;
			else if (currentMode == MODE_FOUR)
				currentServer = MapConfig.seqPanoETileConfig;
			else if (currentMode == MODE_FIVE)
				currentServer = MapConfig.seqPanoFTileConfig;
			else if (currentMode == MODE_SIX)
				currentServer = MapConfig.seqPanoGTileConfig;

			// getUrl and getMaxLevel fill MongoClient's host and port arguments.
			client = new MongoClient(currentServer.getUrl(),
					currentServer.getMaxLevel());
		} catch (MongoException e) {
			e.printStackTrace();
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}

		return client;
	}

	/**
	 * Accepts null, so finally blocks can call it even when connect failed or was never reached.
	 */
	public void disconnect(MongoClient client) {
		if (client != null) {
			client.close();
		}
	}

	/**
	 * The handler gets what=1 with the Station or a null obj, and what=2 on failure.
	 */
	public void startFetchStation(final String stationId, final Handler handler) {
		StationByIdThread t = new StationByIdThread(this, stationId, handler);
		t.start();
	}

	public void startFetchStationData(final String stationId,
			final Handler handler, final int status, final String appKey) {
		// StationDataThread takes appKey before status, so its argument order differs from this
		// method's parameters.
		StationDataThread t = new StationDataThread(this, stationId, appKey,
				status, handler);
		t.start();
	}

	public void startFetchStationFlag(final String stationId,
			final Handler handler, final int scale, final boolean isTile) {
		// isTile becomes the thread's flag and scale becomes its code.
		StationLookupThread t = new StationLookupThread(this, stationId,
				isTile, scale, handler);
		t.start();
	}

	public void startFetchStationFull(final String stationId,
			final Handler handler, final int scale, final boolean isTile,
			final int status, final String appKey) {
		// Maps appKey to dataSource, isTile to flag, scale to firstCode and status to secondCode.
		StationFlagLookupThread t = new StationFlagLookupThread(this,
				stationId, appKey, isTile, scale, status, handler);
		t.start();
	}

	public void startNearbySearch(final double longitude,
			final double latitude, final double maxDistance,
			final Handler handler, final boolean isTile, final int status,
			final boolean isLazy) throws TrueMapException {
		// status goes to code and isLazy to flag2; the handler sees what=5 on success and what=6
		// on failure.
		NearbyStationThread t = new NearbyStationThread(this, longitude,
				latitude, maxDistance, isTile, status, isLazy, handler);
		t.start();
	}

	public void startNearbySearchNamed(final double longitude,
			final double latitude, final double maxDistance,
			final Handler handler, final boolean isTile, final int status,
			final String key) throws TrueMapException {
		// The thread takes key before isTile and status, unlike this method's parameter order.
		NamedNearbyStationThread t = new NamedNearbyStationThread(this, longitude,
				latitude, maxDistance, key, isTile, status, handler);
		t.start();
	}

	public void startNearbySearchFull(final double longitude,
			final double latitude, final double maxDistance,
			final Handler handler, final boolean isTile, final int status,
			final String key, final int scale) throws TrueMapException {
		// key, isTile, status and scale are passed in that order.
		FullNearbyStationThread t = new FullNearbyStationThread(this, longitude,
				latitude, maxDistance, key, isTile, status, scale, handler);
		t.start();
	}

	public void startNearbySearchByName(final double longitude,
			final double latitude, final double maxDistance,
			final Handler handler, final boolean isTile, final String name,
			final int amount) throws TrueMapException {
		// name and amount come before isTile in the thread's constructor.
		NearbyStationByNameThread t = new NearbyStationByNameThread(this, longitude,
				latitude, maxDistance, name, amount, isTile, handler);
		t.start();
	}

	/**
	 * Looks up the station whose StationID equals the given appKey, with the cursor limited to one
	 * document.
	 */
	public void queryStationIds(String appKey) {
		DBObject doc = null;
		MongoClient client = null;

		try {
			client = connect();

			DB connection = client.getDB(currentServer
					.getPath());
			DBCollection collection = connection.getCollection("TrueMapStation");

			doc = new BasicDBObject();
			doc.put("StationID", appKey);

			DBCursor cursor = collection.find(doc)
					.limit(1);

			StationJsonParser parser = new StationJsonParser();
			while (cursor.hasNext()) {
				parser.parseStationDetail(cursor.next()
						.toString());
			}
		} catch (Exception e) {
			// Failures go through throwConnectTimeOut, and its TrueMapException is caught right
			// here, so this method does not throw it.
			try {
				TrueMapException.throwConnectTimeOut();
			} catch (TrueMapException e1) {
				e1.printStackTrace();
			}
		}finally {
			disconnect(client);
		}
	}

	/**
	 * Returns the nearest station within distance as an LDPoint, taking longitude from accuracy,
	 * latitude from altitude, data type from count and address from description; it returns null
	 * when nothing matches.
	 */
	public LDPoint findNearestPoint(double longitude, double latitude,
			double distance) throws TrueMapException {
		MongoClient client = null;

		try {
			client = connect();
			DB connection = client.getDB(currentServer
					.getPath());
			DBCollection collection = connection.getCollection("TrueMapStation");

			double coord[] = { longitude, latitude };
			DBObject geonear = new BasicDBObject();
			geonear.putAll((BSONObject) new BasicDBObject("$near", coord));
			geonear.putAll((BSONObject) new BasicDBObject("$maxDistance",
					Double.valueOf(distance)));

			BasicDBObject conditon = new BasicDBObject("LonLatShape", geonear);

			DBObject document = collection.findOne(conditon);
			Station st = null;
			if (document != null) {
				st = new StationJsonParser()
						.parseStationDetail(document
								.toString());
			}

			if (st != null) {
				LDPoint proPoint = new LDPoint();
				proPoint.setLongitude(st.getAccuracy());
				proPoint.setLatitude(st.getAltitude());
				proPoint.setDataType(st.getCount());
				proPoint.setAddress(st.getDescription());

				return proPoint;
			}
		} catch (Exception e) {
			// Any failure, including a null client from connect, is turned into the
			// TrueMapException from throwConnectTimeOut, which this method declares.
			TrueMapException.throwConnectTimeOut();
		}finally {
			disconnect(client);
		}

		return null;
	}

	/**
	 * Sets the data type of each LDPoint in list from the station within 0.0005 of it, leaving
	 * points without a match unchanged. Elements must be LDPoint or the cast throws, which stops
	 * the loop; points already processed keep their new values.
	 */
	public void fillStationTypes(List list) throws TrueMapException {
		MongoClient client = null;
		Message m = Message.obtain();

		try {
			client = connect();

			DB connection = client.getDB(currentServer
					.getPath());

			// The size is read once, so the list must not change length during the loop.
			int length = list.size();
			for (int i = 0; i < length; i++) {
				LDPoint proPoint = (LDPoint) list.get(i);

				DBCollection collection = connection.getCollection("TrueMapStation");

				double coord[] = { proPoint.getLongitude(),
						proPoint.getLatitude() };
				DBObject geonear = new BasicDBObject();
				geonear.putAll((BSONObject) new BasicDBObject("$near", coord));
				geonear.putAll((BSONObject) new BasicDBObject("$maxDistance",
						Double.valueOf(0.0005D)));

				collection.find(new BasicDBObject("LonLatShape", geonear)).limit(1);

				// StationJsonParser.getDataTypeCode takes the raw document string directly.
				DBObject document = collection.findOne(new BasicDBObject("LonLatShape", geonear));
				if (document != null) {
					proPoint.setDataType(StationJsonParser
							.getDataTypeCode(document.toString()));
				}
			}
		} catch (Exception e) {
			TrueMapException.throwConnectTimeOut();
		}finally {
			disconnect(client);
		}
	}

	/**
	 * For each LDProPoint, finds the station within 0.0005 and copies its count as the data type,
	 * an image URL chosen by that count, and its yaw. Points with no station nearby are left
	 * untouched. Any exception stops the loop and surfaces as the connect-timeout
	 * TrueMapException, after earlier points were already updated.
	 */
	public void fillStationUrls(List list) throws TrueMapException {
		MongoClient client = null;
		Message m = Message.obtain();

		try {
			client = connect();
			DB connection = client.getDB(currentServer
					.getPath());
			Station st = new Station();

			int count = list.size();
			for (int i = 0; i < count; i++) {
				LDProPoint proPoint = (LDProPoint) list.get(i);

				DBCollection collection = connection.getCollection("TrueMapStation");

				double coord[] = { proPoint.getLongitude(),
						proPoint.getLatitude() };
				DBObject geonear = new BasicDBObject();
				geonear.putAll((BSONObject) new BasicDBObject("$near", coord));
				geonear.putAll((BSONObject) new BasicDBObject("$maxDistance",
						Double.valueOf(0.0005D)));

				BasicDBObject conditon = new BasicDBObject("LonLatShape", geonear);

				DBObject document = collection.findOne(conditon);

				if (document != null) {
					StationJsonParser parser = new StationJsonParser();
					st = parser.parseStationDetail(document
							.toString());

					proPoint.setDataType(st.getCount());
					String url = null;
					// Counts 2 to 7 each pick their own URL builder, and any other count stores a
					// null URL. Count 2 also needs at least three nodes, since it reads the name
					// of node index 2.
					if (st.getCount() == 2) {
						MapElement gmNode = (MapElement) st.getNodes().get(2);

						url = parser.buildBImageUrl(st.getStationId(), 2, -1,
								-1, 0, st.getRegionCode(), gmNode.getName());
					} else if (st.getCount() == 3) {
						url = parser.buildCImageUrl(st.getStationId(), 0, 0, 0,
								st.getRegionCode(), true);
					} else if (st.getCount() == 4) {
						url = parser.buildDImageUrl(st.getStationId(), 0, 0, 0,
								true, st.getRegionCode());
					} else if (st.getCount() == 5) {
						url = parser.buildEImageUrl(st.getStationId(), 0, 0, 0,
								st.getRegionCode(), true);
					} else if (st.getCount() == 6) {
						url = parser.buildFImageUrl(st.getStationId(), 0, 0, 0,
								st.getRegionCode(), true);
					} else if (st.getCount() == 7) {
						url = parser.buildGImageUrl(st.getStationId(), 0, 0, 0,
								st.getRegionCode(), true);
					}
					proPoint.setUrl(url);
					proPoint.setYaw(st.getYaw());
				}
			}
		} catch (Exception e) {
			TrueMapException.throwConnectTimeOut();
		}finally {
			disconnect(client);
		}
	}

	/**
	 * Single-point form of fillStationUrls, with the same 0.0005 radius, the same count-to-builder
	 * mapping and the same data type, URL and yaw updates.
	 */
	public void fillStationUrl(LDProPoint proPoint) throws TrueMapException {
		MongoClient client = null;
		Message m = Message.obtain();

		try {
			client = connect();
			DB connection = client.getDB(currentServer
					.getPath());
			Station st = new Station();

			DBCollection collection = connection.getCollection("TrueMapStation");

			double coord[] = { proPoint.getLongitude(), proPoint.getLatitude() };
			DBObject geonear = new BasicDBObject();
			geonear.putAll((BSONObject) new BasicDBObject("$near", coord));
			geonear.putAll((BSONObject) new BasicDBObject("$maxDistance", Double.valueOf(0.0005D)));

			BasicDBObject conditon = new BasicDBObject("LonLatShape", geonear);

			DBObject document = collection.findOne(conditon);

			if (document != null) {
				StationJsonParser parser = new StationJsonParser();
				st = parser.parseStationDetail(document
						.toString());

				proPoint.setDataType(st.getCount());
				String url = null;
				if (st.getCount() == 2) {
					MapElement gmNode = (MapElement) st.getNodes().get(2);

					url = parser.buildBImageUrl(st.getStationId(), 2, -1, -1, 0,
							st.getRegionCode(), gmNode.getName());
				} else if (st.getCount() == 3) {
					url = parser.buildCImageUrl(st.getStationId(), 0, 0, 0,
							st.getRegionCode(), true);
				} else if (st.getCount() == 4) {
					url = parser.buildDImageUrl(st.getStationId(), 0, 0, 0,
							true, st.getRegionCode());
				} else if (st.getCount() == 5) {
					url = parser.buildEImageUrl(st.getStationId(), 0, 0, 0,
							st.getRegionCode(), true);
				} else if (st.getCount() == 6) {
					url = parser.buildFImageUrl(st.getStationId(), 0, 0, 0,
							st.getRegionCode(), true);
				} else if (st.getCount() == 7) {
					url = parser.buildGImageUrl(st.getStationId(), 0, 0, 0,
							st.getRegionCode(), true);
				}
				proPoint.setUrl(url);
				proPoint.setYaw(st.getYaw());
			}
		} catch (Exception e) {
			TrueMapException.throwConnectTimeOut();
		}finally {
			disconnect(client);
		}
	}

	/**
	 * Maps the station within 0.0005 of (px, py) to a StationInfoOpen, with lon and lat from
	 * accuracy and altitude, city code from region code and road name from description; it returns
	 * null when nothing is in range.
	 */
	public StationInfoOpen getStationInfo(double px, double py)
			throws TrueMapException {
		MongoClient client = null;
		StationInfoOpen info = null;

		try {
			client = connect();
			DB connection = client.getDB(currentServer
					.getPath());

			Station st = null;

			DBCollection collection = connection.getCollection("TrueMapStation");

			double coord[] = { px, py };
			DBObject geonear = new BasicDBObject();
			geonear.putAll((BSONObject) new BasicDBObject("$near", coord));
			geonear.putAll((BSONObject) new BasicDBObject("$maxDistance", Double.valueOf(0.0005D)));

			BasicDBObject conditon = new BasicDBObject("LonLatShape", geonear);

			DBObject document = collection.findOne(conditon);

			if (document != null) {
				StationJsonParser parser = new StationJsonParser();
				st = parser.parseStationDetail(document
						.toString());
			}

			if (st != null) {
				info = new StationInfoOpen();
				info.setLon(st.getAccuracy());
				info.setLat(st.getAltitude());
				info.setStationId(st.getStationId());
				info.setPitch(st.getPitch());
				info.setYaw(st.getYaw());
				info.setCityCode(st.getRegionCode());
				info.setRoadName(st.getDescription());
			}
		} catch (Exception e) {
			TrueMapException.throwConnectTimeOut();
		}finally {
			disconnect(client);
		}

		return info;
	}

	/**
	 * Uses the same mapping as getStationInfo, but matches the station by StationID equal to id.
	 */
	public StationInfoOpen getStationInfoById(String id)
			throws TrueMapException {
		MongoClient client = null;
		StationInfoOpen info = null;

		try {
			client = connect();
			DB connection = client.getDB(currentServer
					.getPath());

			Station st = null;

			DBCollection collection = connection.getCollection("TrueMapStation");

			DBObject doc = null;

			doc = new BasicDBObject();
			doc.put("StationID", id);

			DBObject document = collection.findOne(doc);
			if (document != null) {
				st = new StationJsonParser().parseStationDetail(document.toString());
			}
			if (st != null) {
				info = new StationInfoOpen();
				info.setLon(st.getAccuracy());
				info.setLat(st.getAltitude());
				info.setStationId(st.getStationId());
				info.setPitch(st.getPitch());
				info.setYaw(st.getYaw());
				info.setCityCode(st.getRegionCode());
				info.setRoadName(st.getDescription());
			}
		} catch (Exception e) {
			TrueMapException.throwConnectTimeOut();
		}finally {
			disconnect(client);
		}

		return info;
	}

	/**
	 * Returns true when findOne finds any station within the scaled radius, and false when none is
	 * found.
	 */
	public boolean hasStationNear(double longitude, double latitude,
			int distance) throws TrueMapException {
		boolean has = false;
		MongoClient client = null;
		try {
			client = connect();

			DB connection = client.getDB(currentServer
					.getPath());
			DBCollection collection = connection.getCollection("TrueMapStation");

			double coord[] = { longitude, latitude };

			DBObject geonear = new BasicDBObject();
			geonear.putAll((BSONObject) new BasicDBObject("$near", coord));
			// distance is scaled down to coordinate units
			geonear.putAll((BSONObject) new BasicDBObject("$maxDistance", distance / 100000.0));

			// For example, distance 50 gives 50 / 100000.0 = 0.0005, the fixed radius the fill and
			// info methods use; the double divisor keeps the division from truncating.
			BasicDBObject conditon = new BasicDBObject("LonLatShape", geonear);

			DBObject document = collection.findOne(conditon);
			if (document != null)
				has = true;
			else
				has = false;
		} catch (Exception e) {
			TrueMapException.throwConnectTimeOut();
		}finally {
			disconnect(client);
		}

		return has;
	}

}
