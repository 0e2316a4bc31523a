/*
 * Finds the station nearest a coordinate on a background thread and reports it to an Android
 * Handler. run connects through the shared StationRequester and calls queryNearest for the geo
 * lookup. It then stamps the caller's flags and code onto the result and posts it with what=5. Any
 * exception goes to failed, which posts what=6. The client is closed in finally on both paths.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import org.bson.BSONObject;

class NearbyStationThread extends Thread {
	private final double longitude;
	private final double latitude;
	private final double maxDistance;
	private final boolean flag;
	private final int code;
	private final boolean flag2;
	private final Handler handler;

	NearbyStationThread(StationRequester requester, double longitude,
			double latitude, double maxDistance, boolean flag, int code,
			boolean flag2, Handler handler) {
		super();
		this.requester = requester;
		this.longitude = longitude;
		this.latitude = latitude;
		this.maxDistance = maxDistance;
		this.flag = flag;
		this.code = code;
		this.flag2 = flag2;
		this.handler = handler;
	}

	@Override
	public void run() {
		StationRequester requester = this.requester;

		MongoClient client = null;
		// One Message is obtained before the try, so the failure path can post this same object
		// when the lookup throws.
		Message m = Message.obtain();

		try {
			client = requester.connect();

			// A blank Station is the fallback, so when nothing lies within maxDistance the handler
			// still gets a non-null obj, with only valid, status and primary set.
			Station st = new Station();

			Station found = queryNearest(client, this.longitude, this.latitude, this.maxDistance);
			if (found != null) {
				st = found;
				// The query's own longitude and latitude, not values read from the stored station,
				// are written into distance and bearing here.
				st.setDistance(this.longitude);
				st.setBearing(this.latitude);
			}

			st.setValid(this.flag);
			st.setStatus(this.code);
			st.setPrimary(this.flag2);

			m.what = 5;
			m.obj = st;
			this.handler.sendMessage(m);
		} catch (Exception e) {
			failed(this.handler, m, e);
		}finally {
			requester.disconnect(client);
		}
	}

	/** 按坐标从站点库(TrueMapStation)找maxDistance内最近的站点，没有时为null */
	static Station queryNearest(MongoClient client, double longitude, double latitude, double maxDistance) {
		DB connection = client.getDB(StationRequester.currentServer.getPath());
		DBCollection collection = connection.getCollection("TrueMapStation");

		double coord[] = { longitude, latitude };

		DBObject geonear = new BasicDBObject();
		// $near takes the point as [longitude, latitude], and $maxDistance caps the radius in the
		// same coordinate units; findOne returns the first, nearest match or null.
		geonear.putAll((BSONObject) new BasicDBObject("$near", coord));
		geonear.putAll((BSONObject) new BasicDBObject("$maxDistance", maxDistance));

		BasicDBObject conditon = new BasicDBObject("LonLatShape", geonear);

		DBObject document = collection.findOne(conditon);
		return document == null ? null : new StationJsonParser().parseStationDetail(document.toString());
	}

	/** 查询失败：handler收到what=6，并报连接超时 */
	static void failed(Handler handler, Message m, Exception e) {
		m.what = 6;
		handler.sendMessage(m);
		e.printStackTrace();
		try {
			// The TrueMapException raised by throwConnectTimeOut is caught and printed right here,
			// so nothing propagates out of run.
			TrueMapException.throwConnectTimeOut();
		} catch (TrueMapException e1) {
			e1.printStackTrace();
		}
	}

	 /**
	  * Set once in the constructor; run uses it only to connect and disconnect.
	  */
	 final StationRequester requester;
}
