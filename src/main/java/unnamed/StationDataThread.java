/*
 * Resolves a station by id on a background thread, trying the local StationStore first and
 * querying the TrueMapStation collection only on a miss. Either way, the result gets distance and
 * bearing from accuracy and altitude and status from level. It then goes to the Handler as what=1,
 * with a null obj if neither source has it, or as what=2 on any exception.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

class StationDataThread extends Thread {
	private final String stationId;
	private final int level;
	private final Handler handler;

	StationDataThread(StationRequester requester, String stationId,
			String dataSource, int level, Handler handler) {
		super();
		this.requester = requester;
		this.stationId = stationId;
		this.dataSource = dataSource;
		this.level = level;
		this.handler = handler;
	}

	@Override
	public void run() {
		StationStore store = new StationStore();
		StationRequester requester = this.requester;

		MongoClient client = null;
		Message m = Message.obtain();
		try {
			DBObject document = null;
			Bundle params = new Bundle();
			// The store is keyed by "stationID", while the Mongo field queried below is
			// "StationID"; the two spellings differ.
			params.putString("stationID", this.stationId);
			Station st = store.queryStation(params, this.dataSource);
			if (st == null) {
				// A store hit leaves client null, and disconnect ignores null, so no connection is
				// opened for stations the store already has.
				client = requester.connect();
				DB connection = client.getDB(StationRequester.currentServer.getPath());
				DBCollection collection = connection.getCollection("TrueMapStation");
				DBObject doc = new BasicDBObject();
				doc.put("StationID", this.stationId);
				document = collection.findOne(doc);
				if (document != null) {
					st = new StationJsonParser().parseStationDetail(document.toString());
					st.setDistance(st.getAccuracy());
					st.setBearing(st.getAltitude());
					st.setStatus(this.level);
				}
			}

			// This block also runs for a store hit, which skips the settings made inside the Mongo
			// branch above.
			if (st != null) {
				st.setDistance(st.getAccuracy());
				st.setBearing(st.getAltitude());
				st.setStatus(this.level);
			}

			m.what = 1;
			m.obj = st;
			this.handler.sendMessage(m);
		} catch (Exception e) {
			m.what = 2;
			this.handler.sendMessage(m);
			try {
				TrueMapException.throwConnectTimeOut();
			} catch (TrueMapException e1) {
				e1.printStackTrace();
			}
		}finally {
			requester.disconnect(client);
		}
	}

	 final StationRequester requester;
	private final String dataSource;
}
