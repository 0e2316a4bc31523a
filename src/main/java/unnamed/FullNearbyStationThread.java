/*
 * Background worker that connects through StationRequester and queries the nearest station within
 * maxDistance. A station that is found is saved to StationStore under key. The thread's parameters
 * are then copied onto the result, which is sent to the handler as message 5. When no station is
 * found, an empty Station is sent instead, so a successful run always delivers one. Exceptions go
 * to NearbyStationThread.failed with the same Message, and disconnect runs in every case.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.mongodb.MongoClient;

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
		// Obtained before the try so the failure path can send the same Message.
		Message m = Message.obtain();

		try {
			client = requester.connect();

			Station st = NearbyStationThread.queryNearest(client, this.longitude, this.latitude, this.maxDistance);
			// A placeholder Station is sent but never saved to the store.
			if (st == null) {
				st = new Station();
			} else {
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
			NearbyStationThread.failed(this.handler, m, e);
		} finally {
			// Also runs when connect threw, in which case client is still null.
			requester.disconnect(client);
		}
	}

	final StationRequester requester;
}
