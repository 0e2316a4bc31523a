/*
 * Slides a DMIOnline map's horizontal offset on a background thread. Every 3 ms it moves by one
 * hundredth of a distance set by the mode and requests a redraw. The four-argument start only
 * stores the parameters; the thread still needs Thread.start(). Once the mode's stop test passes,
 * the thread sends the mode and target to OnlineAnimatorHandler, which re-enables dragging and,
 * for modes 3 and 4, loads by key.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.TrueVision.DMIOnline;

public class OnlineAnimator extends Thread {

	DMIOnline onlineMap;
	/**
	 * Bound to the looper of the constructing thread, so the finishing work runs there.
	 */
	private Handler handler = new OnlineAnimatorHandler(this);
	double startValue;
	double offset;
	double targetValue;
	int mode;
	public volatile boolean stopped;

	public OnlineAnimator(DMIOnline map) {
		onlineMap = map;
	}

	/**
	 * Overloads Thread.start() rather than replacing it; it does not launch the thread.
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
					onlineMap.setOffsetX(onlineMap.getOffsetX()
							+ (targetValue - startValue) / 100);
					onlineMap.postInvalidate();
					if ((onlineMap.getOffsetX() - (targetValue - offset)) > 0) {
						break;
					}

				} else if (mode == 2) {

					onlineMap.setOffsetX(onlineMap.getOffsetX()
							+ (targetValue - startValue) / 100);
					onlineMap.postInvalidate();
					if ((onlineMap.getOffsetX() - (targetValue - offset)) < 0) {
						break;
					}

				} else if (mode == 3) {

					// Mode 3 subtracts the offset from the distance before splitting it into 100
					// steps; mode 4 adds it and stops past targetValue + offset.
					onlineMap.setOffsetX(onlineMap.getOffsetX()
							+ (targetValue - (startValue + offset)) / 100);
					onlineMap.postInvalidate();
					if ((onlineMap.getOffsetX() - (targetValue - offset)) < 0) {
						break;
					}

				} else if (mode == 4) {
					onlineMap.setOffsetX(onlineMap.getOffsetX()
							+ (targetValue + offset - startValue) / 100);
					onlineMap.postInvalidate();
					if ((onlineMap.getOffsetX() - (targetValue + offset)) > 0) {
						break;
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// An interrupted sleep also reaches here, so the message is sent unless stopped was set.
		if (!stopped) {
			Message message = new Message();
			message.what = mode;
			message.obj = targetValue;
			handler.sendMessage(message);

		}

	}

}
