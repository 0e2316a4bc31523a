/*
 * Searches in the background for a station near a longitude and latitude within the given radius,
 * from the source chosen by online.mapMode. A hit is stored in DMIOnline, its id is passed to
 * parseKeyString, and what=1 is sent to the refresh handler. A null result, or one whose id is
 * empty, goes to throwNotFindStation instead.
 */
package unnamed;

import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.DMIOnline;

public class StationSearchThread extends Thread {
	final DMIOnline online;
	private final double longitude;
	private final double latitude;
	private final double radius;

	public StationSearchThread(DMIOnline online, double lon, double lat, double fRange) {
		super();
		this.online = online;
		this.longitude = lon;
		this.latitude = lat;
		this.radius = fRange;
	}

	@Override
	public void run() {
		try {
			// The search level is fixed at 2 and passed through unchanged.
			Station station = StationRepository.searchStation(this.longitude, this.latitude, this.radius, 2, online.mapMode);
			if (station != null && !"".equals(station.getStationId())) {
				DMIOnline.setStationData(online, station);
				online.parseKeyString(DMIOnline.getStationData(online).getStationId());
				DMIOnline.getRefreshHandler(online).sendEmptyMessage(1);
			} else {
				TrueMapException.throwNotFindStation();
			}
		} catch (TrueMapException e) {
			// Failures, unless silenced, reach the same refresh handler as success, tagged what=2
			// with the exception.
			if (e.getSign() != ErrorCodes.silentSign) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = e;
				DMIOnline.getRefreshHandler(online).sendMessage(msg);
			}
		}
	}
}
