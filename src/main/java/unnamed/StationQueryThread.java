/*
 * Fetches one station by id in the background, from the source chosen by online.mapMode. The
 * result is stored with DMIOnline.setStationData, and an empty message then wakes the given
 * UpdateHandler, which animates to it.
 */
package unnamed;

import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.DMIOnline;

public class StationQueryThread extends Thread {
	final DMIOnline online;
	private final String stationId;
	private final UpdateHandler handler;

	public StationQueryThread(DMIOnline online, String sId, UpdateHandler updateHandler) {
		super();
		this.online = online;
		this.stationId = sId;
		this.handler = updateHandler;
	}

	@Override
	public void run() {
		try {
			DMIOnline.setStationData(online, StationRepository.queryStation(this.stationId, online.mapMode));
			Message localMessage = Message.obtain();
			this.handler.sendMessage(localMessage);
		} catch (TrueMapException e) {
			e.printStackTrace();
			// Failures go to the refresh handler, not to the UpdateHandler, after the stack trace
			// is printed; silenced errors are only printed.
			if (e.getSign() != ErrorCodes.silentSign) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = e;
				DMIOnline.getRefreshHandler(online).sendMessage(msg);
			}
		}
	}
}
