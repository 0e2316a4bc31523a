/*
 * Loads every station in the background from the source chosen by online.mapMode and merges them
 * with StationRepository.mergeRecords into the shared MapConfig.cameraNos list, which findRecord
 * later searches; it then posts what=1 to the load handler, or what=2 with the TrueMapException
 * unless it is silenced.
 */
package unnamed;

import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.DMIOnline;

public class DataLoadThread extends Thread {
	final DMIOnline online;

	public DataLoadThread(DMIOnline online) {
		super();
		this.online = online;
	}

	@Override
	public void run() {
		try {
			MapConfig.cameraNos = StationRepository.mergeRecords(StationRepository.listCachedStations(online.mapMode));
			Message msgX = new Message();
			msgX.what = 1;
			DMIOnline.getLoadHandler(online).sendMessage(msgX);
		} catch (TrueMapException e) {
			if (e.getSign() != ErrorCodes.silentSign) {
				Message msg = new Message();
				msg.obj = e;
				msg.what = 2;
				DMIOnline.getLoadHandler(online).sendMessage(msg);
			}
		}
	}
}
