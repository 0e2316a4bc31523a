/*
 * Runs the same store-then-database lookup of a station by id on its own thread. The found station
 * also gets the caller's flag, firstCode and secondCode as valid, scale and status. The Handler
 * receives what=1 with the Station, or a null obj when neither StationStore nor TrueMapStation has
 * the id, and what=2 on any exception. The client is opened only on a store miss and is closed in
 * finally.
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

class StationFlagLookupThread extends Thread {
	private final String stationId;
	private final boolean flag;
	private final int firstCode;
	private final int secondCode;
	private final Handler handler;

	StationFlagLookupThread(StationRequester requester, String stationId,
			String appkey, boolean flag, int firstCode, int secondCode,
			Handler handler) {
		super();
		this.requester = requester;
		this.stationId = stationId;
		// The constructor's appkey parameter is stored as dataSource and handed to
		// StationStore.queryStation as its second argument.
		this.dataSource = appkey;
		this.flag = flag;
		this.firstCode = firstCode;
		this.secondCode = secondCode;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message m = Message.obtain();
		StationRequester requester = this.requester;

		MongoClient client = null;
		try {
			StationStore store = new StationStore();
			DBObject document = null;
			Bundle params = new Bundle();
			params.putString("stationID", this.stationId);
			Station st = store.queryStation(params, this.dataSource);
			if (st == null) {
				client = requester.connect();

				DB connection = client.getDB(StationRequester.currentServer.getPath());
				DBCollection collection = connection.getCollection("TrueMapStation");

				DBObject doc = new BasicDBObject();
				doc.put("StationID",
						this.stationId);

				document = collection.findOne(doc);

				if (document != null) {
					st = new StationJsonParser().parseStationDetail(document.toString());
				}
			}

			// The settings are applied once here, so a store hit and a database hit end up with
			// the same fields set.
			if (st != null) {
				st.setDistance(st.getAccuracy());
				st.setBearing(st.getAltitude());
				st.setValid(this.flag);
				st.setScale(this.firstCode);
				st.setStatus(this.secondCode);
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
