/*
 * Does the same dispatch as the other result handlers, for completion events: on the creating
 * thread's looper, what=1 calls onComplete(true, null) and what=2 calls onComplete(false, error)
 * with the carried TrueMapException; without a listener, or for other codes, nothing happens.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.DMIOnline;

public class OnlineHandler extends Handler {
	final DMIOnline online;

	public OnlineHandler(DMIOnline online) {
		super();
		this.online = online;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {
			if (DMIOnline.getSelfListener(online) != null) {
				DMIOnline.getSelfListener(online).onComplete(true, null);
			}
		} else if (msg.what == 2) {
			TrueMapException error = (TrueMapException) msg.obj;
			if (DMIOnline.getSelfListener(online) != null) {
				DMIOnline.getSelfListener(online).onComplete(false, error);
			}
		}
	}
}
