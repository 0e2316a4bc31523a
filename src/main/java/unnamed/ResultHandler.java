/*
 * Finishes an image load on the handler's thread by reading the online URL first; a failure there
 * turns any message into a failure. Success runs arrangeTiles. Both outcomes are reported through
 * the listener's onError, where true with a null error means success.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.DMIOnline;

public class ResultHandler extends Handler {
	final DMIOnline online;

	public ResultHandler(DMIOnline online) {
		super();
		this.online = online;
	}

	@Override
	public void handleMessage(Message msgX) {
		super.handleMessage(msgX);

		String url = null;
		try {
			url = this.online.getUrl();
		} catch (TrueMapException e) {
			// Overrides what even when it was 1, so the URL error is reported instead of arranging
			// tiles, and url stays null.
			msgX.what = 2;
			msgX.obj = e;
		}

		if (msgX.what == 1) {
			try {
				this.online.arrangeTiles();
			} catch (TrueMapException e) {
				e.printStackTrace();
				if (DMIOnline.getSelfListener(this.online) != null) {
					DMIOnline.getSelfListener(this.online).onError(false, url, e);
				}
				return;
			}
			if (DMIOnline.getSelfListener(this.online) != null) {
				DMIOnline.getSelfListener(this.online).onError(true, url, null);
			}
		} else if (msgX.what == 2) {
			TrueMapException e = (TrueMapException) msgX.obj;
			if (DMIOnline.getSelfListener(this.online) != null) {
				DMIOnline.getSelfListener(this.online).onError(false, url, e);
			}
		}
	}
}
