/*
 * Finds the station nearest a coordinate on its own thread and posts it to the handler. A
 * StationStore lookup under key comes first, and only when that returns null does it connect
 * through the requester and run NearbyStationThread.queryNearest. The flag and code are then set
 * on the result, which is sent as what 5. Any exception goes to NearbyStationThread.failed
 * instead.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mongodb.MongoClient;

/**
 * 按坐标找最近的站点，先查本地缓存(StationStore，以key为城市)，没有再查站点库
 */
class NamedNearbyStationThread extends Thread {
	private final double longitude;
	private final double latitude;
	private final double maxDistance;
	private final String key;
	private final boolean flag;
	private final int code;
	private final Handler handler;

	NamedNearbyStationThread(StationRequester requester, double longitude,
			double latitude, double maxDistance, String key, boolean flag,
			int code, Handler handler) {
		super();
		this.requester = requester;
		this.longitude = longitude;
		this.latitude = latitude;
		this.maxDistance = maxDistance;
		this.key = key;
		this.flag = flag;
		this.code = code;
		this.handler = handler;
	}

	@Override
	public void run() {
		StationRequester requester = this.requester;

		MongoClient client = null;
		// Obtained before the try so the catch block can report the failure with the same Message.
		Message m = Message.obtain();

		try {
			Bundle params = new Bundle();
			params.putDouble("longitude", this.longitude);
			params.putDouble("latitude", this.latitude);
			params.putDouble("radius", this.maxDistance);
			Station st = new StationStore().queryStation(params, this.key);
			// The coordinate and radius in params are only used by the cache lookup; the database
			// query below takes them as arguments.
			if (st == null) {
				client = requester.connect();
				st = NearbyStationThread.queryNearest(client, this.longitude, this.latitude, this.maxDistance);
				// Nothing within maxDistance still gives an empty Station, so the handler never
				// receives a null obj from this path.
				if (st == null) {
					st = new Station();
				}
			}
			st.setDistance(this.longitude);
			st.setBearing(this.latitude);
			st.setValid(this.flag);
			// StationHandler treats status 2 as a preload, so the code this thread was started
			// with decides which path the result takes there.
			st.setStatus(this.code);

			m.what = 5;
			m.obj = st;
			this.handler.sendMessage(m);
		} catch (Exception e) {
			NearbyStationThread.failed(this.handler, m, e);
		} finally {
			// Runs on a cache hit and when connect threw, both with client still null, so
			// disconnect must accept null.
			requester.disconnect(client);
		}
	}

	final StationRequester requester;
}
