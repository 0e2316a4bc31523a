/*
 * Fetches one station by its StationID on a background thread and posts the result to a Handler.
 * It sends what=1 with the parsed Station, with a null obj when no document matches, and what=2
 * when anything throws. The Mongo client from StationRequester.connect is closed in finally
 * whichever path runs.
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

class StationByIdThread extends Thread {
	private final String stationId;
	private final Handler handler;

	StationByIdThread(final StationRequester requester, final String stationId,
			final Handler handler) {
		super();
		this.requester = requester;
		this.stationId = stationId;
		this.handler = handler;
	}

	@Override
	public void run() {
		final StationRequester requester = this.requester;

		MongoClient client = null;
		final Message m = Message.obtain();
		try {
			client = requester.connect();
			// currentServer is assigned inside connect, so this read relies on connect having run
			// just before.
			DB connection = client.getDB(StationRequester.currentServer.getPath());
			DBCollection collection = connection.getCollection("TrueMapStation");

			DBObject doc = null;
			DBObject document = null;

			doc = new BasicDBObject();
			doc.put("StationID", this.stationId);
			document = collection.findOne(doc);

			Station st = null;

			if (document != null) {
				st = new StationJsonParser().parseStationDetail(document.toString());
				// The position is copied from accuracy and altitude into distance and bearing for
				// the receiving handler.
				st.setDistance(st.getAccuracy());
				st.setBearing(st.getAltitude());
			}

			m.what = 1;
			m.obj = st;
			this.handler.sendMessage(m);
		} catch (final Exception e) {
			m.what = 2;
			this.handler.sendMessage(m);
			try {
				TrueMapException.throwConnectTimeOut();
			} catch (final TrueMapException e1) {
				e1.printStackTrace();
			}
		} finally {
			requester.disconnect(client);
		}
	}

	 final StationRequester requester;
}
