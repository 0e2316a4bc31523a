/*
 * Like NamedNearbyStationThread but with no cache lookup: it always connects, queries the nearest
 * station within maxDistance, stores name and amount on it as provider and precision, and posts it
 * as what 5.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.mongodb.MongoClient;

/**
 * 按坐标找最近的站点；坐标处的标注以name为名、amount为类型(见PLSurfaceView的currentSpot)
 */
class NearbyStationByNameThread extends Thread {
	private final double longitude;
	private final double latitude;
	private final double maxDistance;
	private final String name;
	private final int amount;
	private final boolean flag;
	private final Handler handler;

	NearbyStationByNameThread(StationRequester requester, double longitude,
			double latitude, double maxDistance, String name, int amount,
			boolean flag, Handler handler) {
		super();
		this.requester = requester;
		this.longitude = longitude;
		this.latitude = latitude;
		this.maxDistance = maxDistance;
		this.name = name;
		this.amount = amount;
		this.flag = flag;
		this.handler = handler;
	}

	@Override
	public void run() {
		StationRequester requester = this.requester;

		MongoClient client = null;
		// Obtained before the try so the catch block can send the failure with it.
		Message m = Message.obtain();

		try {
			client = requester.connect();

			Station st = NearbyStationThread.queryNearest(client, this.longitude, this.latitude, this.maxDistance);
			// No station nearby gives an empty Station rather than a null obj.
			if (st == null) {
				st = new Station();
			}
			st.setDistance(this.longitude);
			st.setBearing(this.latitude);
			st.setValid(this.flag);
			st.setProvider(this.name);
			st.setPrecision(this.amount);

			m.what = 5;
			m.obj = st;
			this.handler.sendMessage(m);
		} catch (Exception e) {
			NearbyStationThread.failed(this.handler, m, e);
		} finally {
			// Also runs when connect threw, with client still null.
			requester.disconnect(client);
		}
	}

	final StationRequester requester;
}
