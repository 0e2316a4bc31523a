/*
 * Slides a TrueVisionOffline map's horizontal offset on a background thread. Every 3 ms it moves
 * by one hundredth of a distance set by the mode and requests a redraw. The four-argument start
 * only stores the parameters; the thread itself begins with Thread.start(). Once the mode's stop
 * test passes, the thread sends the mode and target to OfflineAnimatorHandler, which re-enables
 * dragging and, for modes 3 and 4, changes camera.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.TrueVision.TrueVisionOffline;

public class OfflineAnimator extends Thread {

	TrueVisionOffline offlineMap;
	/**
	 * Bound to the looper of the thread that constructs the animator, so the finishing work runs
	 * there and not on this thread.
	 */
	private Handler handler = new OfflineAnimatorHandler(this);
	double startValue;
	double offset;
	double targetValue;
	int mode;
	public volatile boolean stopped;

	public OfflineAnimator(TrueVisionOffline map) {

		offlineMap = map;
	}

	/**
	 * Overloads Thread.start() rather than replacing it; calling it does not launch the thread.
	 */
	public void start(double startV, double offset, double finalV, int mode) {
		startValue = startV;
		this.offset = offset;
		targetValue = finalV;
		this.mode = mode;
	}

	public void run() {

		try {
			while (true) {
				if (stopped) {

					return;
				}
				sleep(3);
				if (mode == 1) {
					// For example, offsetX 0, start 0, target 200 and offset 20 give steps of 2;
					// mode 1 stops at 182, the first value above 180.
					offlineMap.setOffsetX(offlineMap.getOffsetX()
							+ (targetValue - startValue) / 100);
					offlineMap.postInvalidate();
					if ((offlineMap.getOffsetX() - (targetValue - offset)) > 0) {
						break;
					}

				} else if (mode == 2) {

					offlineMap.setOffsetX(offlineMap.getOffsetX()
							+ (targetValue - startValue) / 100);
					offlineMap.postInvalidate();
					if ((offlineMap.getOffsetX() - (targetValue - offset)) < 0) {
						break;
					}

				} else if (mode == 3) {

					// Mode 3 subtracts the offset from the distance before splitting it into 100
					// steps; mode 4 adds it.
					offlineMap.setOffsetX(offlineMap.getOffsetX()
							+ (targetValue - (startValue + offset)) / 100);
					offlineMap.postInvalidate();
					if ((offlineMap.getOffsetX() - (targetValue - offset)) < 0) {
						break;
					}

				} else if (mode == 4) {
					offlineMap.setOffsetX(offlineMap.getOffsetX()
							+ (targetValue + offset - startValue) / 100);
					offlineMap.postInvalidate();
					if ((offlineMap.getOffsetX() - (targetValue + offset)) > 0) {
						break;
					}
				}
			}
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		// Stopping through the flag skips the message, so the handler never re-enables dragging
		// for that run.
		if (!stopped) {
			Message message = new Message();
			message.what = mode;
			message.obj = targetValue;
			handler.sendMessage(message);

		}

	}

}
