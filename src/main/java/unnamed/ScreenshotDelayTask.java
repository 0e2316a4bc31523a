/*
 * Runnable that asks the panorama surface for a snapshot, delivered to the StreetView's screenshot
 * handler.
 */
package unnamed;

import com.qualelin.truevision.StreetView;

/**
 * 全景截屏：在GL线程截屏，结果由ScreenshotHandler交给截屏监听
 */
public class ScreenshotDelayTask implements Runnable {
	final StreetView view;

	public ScreenshotDelayTask(StreetView view) {
		this.view = view;
	}

	public void run() {
		view.mPLSurfaceView.requestSnapshot(view.mScreenshotHandler);
	}
}
