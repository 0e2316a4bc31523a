package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.entity.LDPoint;
import com.qualelin.truevision.LDProPoint;
import com.qualelin.truevision.StationInfoOpen;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

public class StationRequester {

	public static int MODE_ONE = 2;
	public static int MODE_TWO = 3;
	public static int MODE_THREE = 5;
	public static int MODE_FOUR = 6;
	public static int MODE_FIVE = 7;
	public static int MODE_SIX = 8;
	public static int currentMode = MODE_ONE;
	public static TileConfig currentServer = null;
	private Vector cache = new Vector();

	public StationRequester() {
	};

	// Picks the server configuration for the current mode and opens a client to it.
	public CloudClient connect() {
		CloudClient client = null;
		try {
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

			client = new CloudClient(currentServer.getUrl(),
					currentServer.getMaxLevel());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}

		return client;
	}

	public void disconnect(CloudClient client) {
		if (client != null) {
			client.shutdown();
		}
	}

	public void startFetchStation(final String stationId, final Handler handler) {
		StationByIdThread t = new StationByIdThread(this, stationId, handler);
		t.start();
	}

	public void startFetchStationData(final String stationId,
			final Handler handler, final int status, final String appKey) {
		StationDataThread t = new StationDataThread(this, stationId, appKey,
				status, handler);
		t.start();
	}

	public void startFetchStationFlag(final String stationId,
			final Handler handler, final int scale, final boolean isTile) {
		StationLookupThread t = new StationLookupThread(this, stationId,
				isTile, scale, handler);
		t.start();
	}

	public void startFetchStationFull(final String stationId,
			final Handler handler, final int scale, final boolean isTile,
			final int status, final String appKey) {
		StationFlagLookupThread t = new StationFlagLookupThread(this,
				stationId, appKey, isTile, scale, status, handler);
		t.start();
	}

	public void startNearbySearch(final double longitude,
			final double latitude, final double maxDistance,
			final Handler handler, final boolean isTile, final int status,
			final boolean isLazy) {
		NearbyStationThread t = new NearbyStationThread(this, longitude,
				latitude, maxDistance, isTile, status, isLazy, handler);
		t.start();
	}

	public void startNearbySearchNamed(final double longitude,
			final double latitude, final double maxDistance,
			final Handler handler, final boolean isTile, final int status,
			final String key) {
		NamedNearbyStationThread t = new NamedNearbyStationThread(this, longitude,
				latitude, maxDistance, key, isTile, status, handler);
		t.start();
	}

	public void startNearbySearchFull(final double longitude,
			final double latitude, final double maxDistance,
			final Handler handler, final boolean isTile, final int status,
			final String key, final int scale) {
		FullNearbyStationThread t = new FullNearbyStationThread(this, longitude,
				latitude, maxDistance, key, isTile, status, scale, handler);
		t.start();
	}

	public void startNearbySearchByName(final double longitude,
			final double latitude, final double maxDistance,
			final Handler handler, final boolean isTile, final String name,
			final int amount) {
		NearbyStationByNameThread t = new NearbyStationByNameThread(this, longitude,
				latitude, maxDistance, name, amount, isTile, handler);
		t.start();
	}

	public void queryStationIds(String appKey) {
		DbDocument doc = null;
		CloudClient client = null;

		try {
			client = connect();

			Database connection = client.sessionFor(currentServer
					.getPath());
			Collection collection = connection.getCollection("TrueMapStation");

			doc = new Document2();
			doc.put("StationID", appKey);

			Cursor2 cursor = collection.find(doc)
					.limit(1);

			StationJsonParser parser = new StationJsonParser();
			while (cursor.hasNext()) {
				parser.parseStationDetail(cursor.next()
						.toString());
			}
		} catch (Exception e) {
			try {
				TrueMapException.throwConnectTimeOut();
			} catch (TrueMapException e1) {
				e1.printStackTrace();
			}
		}finally {
			disconnect(client);
		}
	}

	public LDPoint findNearestPoint(double longitude, double latitude,
			double distance) {
		CloudClient client = null;

		try {
			client = connect();
			Database connection = client.sessionFor(currentServer
					.getPath());
			Collection collection = connection.getCollection("TrueMapStation");

			double coord[] = { longitude, latitude };
			DbDocument geonear = new Document2();
			geonear.putAll(new Document2("$near", coord));
			geonear.putAll(new Document2("$maxDistance",
					Double.valueOf(distance)));

			Document2 conditon = new Document2("LonLatShape", geonear);

			DbDocument document = collection.findOne(conditon);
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
			try {
				TrueMapException.throwConnectTimeOut();
			} catch (TrueMapException e1) {
				e1.printStackTrace();
			}
		}finally {
			disconnect(client);
		}

		return null;
	}

	public void fillStationTypes(List list) throws TrueMapException {
		CloudClient client = null;
		Message m = Message.obtain();

		try {
			client = connect();

			Database connection = client.sessionFor(currentServer
					.getPath());

			int length = list.size();
			for (int i = 0; i < length; i++) {
				LDPoint proPoint = (LDPoint) list.get(i);

				Collection collection = connection.getCollection("TrueMapStation");

				double coord[] = { proPoint.getLongitude(),
						proPoint.getLatitude() };
				DbDocument geonear = new Document2();
				geonear.putAll(new Document2("$near", coord));
				geonear.putAll(new Document2("$maxDistance",
						Double.valueOf(0.0005D)));

				collection.find(new Document2("LonLatShape", geonear)).limit(1);

				DbDocument document = collection.findOne(new Document2("LonLatShape", geonear));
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

	public void fillStationUrls(List list) throws TrueMapException {
		CloudClient client = null;
		Message m = Message.obtain();

		try {
			client = connect();
			Database connection = client.sessionFor(currentServer
					.getPath());
			Station st = new Station();

			int count = list.size();
			for (int i = 0; i < count; i++) {
				LDProPoint proPoint = (LDProPoint) list.get(i);

				Collection collection = connection.getCollection("TrueMapStation");

				double coord[] = { proPoint.getLongitude(),
						proPoint.getLatitude() };
				DbDocument geonear = new Document2();
				geonear.putAll(new Document2("$near", coord));
				geonear.putAll(new Document2("$maxDistance",
						Double.valueOf(0.0005D)));

				Document2 conditon = new Document2("LonLatShape", geonear);

				DbDocument document = collection.findOne(conditon);

				if (document != null) {
					StationJsonParser parser = new StationJsonParser();
					st = parser.parseStationDetail(document
							.toString());

					proPoint.setDataType(st.getCount());
					String url = null;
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

	public void fillStationUrl(LDProPoint proPoint) throws TrueMapException {
		CloudClient client = null;
		Message m = Message.obtain();

		try {
			client = connect();
			Database connection = client.sessionFor(currentServer
					.getPath());
			Station st = new Station();

			Collection collection = connection.getCollection("TrueMapStation");

			double coord[] = { proPoint.getLongitude(), proPoint.getLatitude() };
			DbDocument geonear = new Document2();
			geonear.putAll(new Document2("$near", coord));
			geonear.putAll(new Document2("$maxDistance", Double.valueOf(0.0005D)));

			Document2 conditon = new Document2("LonLatShape", geonear);

			DbDocument document = collection.findOne(conditon);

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

	public StationInfoOpen getStationInfo(double px, double py)
			throws TrueMapException {
		CloudClient client = null;
		StationInfoOpen info = null;

		try {
			client = connect();
			Database connection = client.sessionFor(currentServer
					.getPath());

			Station st = null;

			Collection collection = connection.getCollection("TrueMapStation");

			double coord[] = { px, py };
			DbDocument geonear = new Document2();
			geonear.putAll(new Document2("$near", coord));
			geonear.putAll(new Document2("$maxDistance", Double.valueOf(0.0005D)));

			Document2 conditon = new Document2("LonLatShape", geonear);

			DbDocument document = collection.findOne(conditon);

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

	public StationInfoOpen getStationInfoById(String id)
			throws TrueMapException {
		CloudClient client = null;
		StationInfoOpen info = null;

		try {
			client = connect();
			Database connection = client.sessionFor(currentServer
					.getPath());

			Station st = null;

			Collection collection = connection.getCollection("TrueMapStation");

			DbDocument doc = null;

			doc = new Document2();
			doc.put("StationID", id);

			DbDocument document = collection.findOne(doc);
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

	public boolean hasStationNear(double longitude, double latitude,
			int distance) throws TrueMapException {
		boolean has = false;
		CloudClient client = null;
		try {
			client = connect();

			Database connection = client.sessionFor(currentServer
					.getPath());
			Collection collection = connection.getCollection("TrueMapStation");

			double coord[] = { longitude, latitude };

			DbDocument geonear = new Document2();
			geonear.putAll(new Document2("$near", coord));
			// distance is scaled down to coordinate units
			geonear.putAll(new Document2("$maxDistance", distance / 100000.0));

			Document2 conditon = new Document2("LonLatShape", geonear);

			DbDocument document = collection.findOne(conditon);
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
