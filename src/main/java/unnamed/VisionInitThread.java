/*
 * Runs an online station query on its own thread, stores the result as the vision's helper, and
 * reports through the vision's online handler: what 1 when a station id came back, otherwise what
 * 2 with the TrueMapException as obj.
 */
package unnamed;

import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.TrueVision;

public class VisionInitThread extends Thread {
	private final String query;
	final TrueVision vision;

	public VisionInitThread(TrueVision truevision, String s) {
		this.vision = truevision;
		query = s;
	}
	
	@Override
	public void run() {
		try {
			// The helper is stored even when the query returns null, replacing any earlier one.
			TrueVision.setHelper(vision, StationRepository.queryStation(query, SourceType.online));
			if (TrueVision.getHelper(vision) != null	&& TrueVision.getHelper(vision).getStationId() != null) {
				Message message = Message.obtain();
				message.what = 1;
				TrueVision.getOnlineHandler(vision).sendMessage(message);
			} else {
				throw new TrueMapException(ErrorCodes.stationRequestFailed, ErrorCodes.stationRequestFailedInfo);
			}
		} catch (TrueMapException e) {
			// Exceptions marked with ErrorCodes.silentSign are dropped without sending a message.
			if (e.getSign() != ErrorCodes.silentSign) {
				Message message2 = new Message();
				message2.what = 2;
				message2.obj = e;
				TrueVision.getOnlineHandler(vision).sendMessage(message2);
			}
		}
	}
}
