/*
 * Receives a screenshot on this handler's thread and passes the Bitmap carried in msg.obj to the
 * view's mScreenshotListener.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.qualelin.truevision.StreetView;

public class ScreenshotHandler extends Handler {
	public ScreenshotHandler(StreetView view) {
		super();
		this.view = view;
	}

	final StreetView view;

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bitmap reultbBitmap = (Bitmap) msg.obj;
		view.mScreenshotListener.screenshot(reultbBitmap);
	}
}
