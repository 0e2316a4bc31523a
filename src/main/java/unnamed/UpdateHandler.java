/*
 * Whatever message it receives, animates the online view to the current station data's accuracy
 * and altitude values, with 0.005 as the third argument.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.TrueVision.DMIOnline;

public class UpdateHandler extends Handler {
	final DMIOnline online;

	private UpdateHandler(DMIOnline online) {
		super();
		this.online = online;
	}

	/**
	 * The second argument is ignored; this constructor only forwards online to the private one.
	 */
	public UpdateHandler(DMIOnline online, UpdateHandler bndTmp) {
		this(online);
	}

	@Override
	public void handleMessage(Message msg) {
		online.animateTo(DMIOnline.getStationData(online).getAccuracy(), DMIOnline.getStationData(online).getAltitude(), 0.005d);
	}
}
