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

/**
 * 预加载：按坐标从站点库找最近的站点，存入本地缓存(StationStore，以key为城市)供离线使用
 */
class FullNearbyStationThread extends Thread {
	private final double longitude;
	private final double latitude;
	private final double maxDistance;
	private final String key;
	private final boolean flag;
	private final int code;
	private final int scale;
	private final Handler handler;

	FullNearbyStationThread(StationRequester requester, double longitude,
			double latitude, double maxDistance, String key, boolean flag,
			int code, int scale, Handler handler) {
		super();
		this.requester = requester;
		this.longitude = longitude;
		this.latitude = latitude;
		this.maxDistance = maxDistance;
		this.key = key;
		this.flag = flag;
		this.code = code;
		this.scale = scale;
		this.handler = handler;
	}

	@Override
	public void run() {
		StationRequester requester = this.requester;

		MongoClient client = null;
		Message m = Message.obtain();

		try {
			client = requester.connect();

			DB connection = client.getDB(StationRequester.currentServer.getPath());
			DBCollection collection = connection.getCollection("TrueMapStation");

			double coord[] = { this.longitude, this.latitude };
			DBObject geonear = new BasicDBObject();
			geonear.putAll((BSONObject) new BasicDBObject("$near", coord));
			geonear.putAll((BSONObject) new BasicDBObject("$maxDistance", this.maxDistance));

			DBObject document = collection.findOne(new BasicDBObject("LonLatShape", geonear));
			Station st = new Station();
			if (document != null) {
				st = new StationJsonParser().parseStationDetail(document.toString());
				new StationStore().saveStation(st, this.key);
			}
			st.setDistance(this.longitude);
			st.setBearing(this.latitude);
			st.setValid(this.flag);
			st.setStatus(this.code);
			st.setScale(this.scale);

			m.what = 5;
			m.obj = st;
			this.handler.sendMessage(m);
		} catch (Exception e) {
			m.what = 6;
			this.handler.sendMessage(m);
			e.printStackTrace();
			try {
				TrueMapException.throwConnectTimeOut();
			} catch (TrueMapException e1) {
				e1.printStackTrace();
			}
		} finally {
			requester.disconnect(client);
		}
	}

	final StationRequester requester;
}
