/*
 * Slides a PictureShow's horizontal offset on a background thread. Every 3 ms it moves by one
 * hundredth of a distance set by the mode and requests a redraw. The four-argument start only
 * stores the parameters; the thread still needs Thread.start(). Once the stop test passes, the
 * thread sends the mode and target to PictureAnimatorHandler, which for modes 3 and 4 shows the
 * previous or next picture.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Image.PictureShow;

public class PictureAnimator extends Thread {

	PictureShow picture;
	/**
	 * Bound to the looper of the thread that constructs the animator.
	 */
	private Handler handler = new PictureAnimatorHandler(this);
	double startValue;
	double offset;
	double targetValue;
	int mode;
	public volatile boolean stopped;

	public PictureAnimator(PictureShow picture) {
		this.picture = picture;
	}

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
					picture.setOffsetX(picture.getOffsetX()
							+ (targetValue - startValue) / 100);
					picture.postInvalidate();
					if ((picture.getOffsetX() - (targetValue - offset)) > 0) {
						break;
					}

				} else if (mode == 2) {

					picture.setOffsetX(picture.getOffsetX()
							+ (targetValue - startValue) / 100);
					picture.postInvalidate();
					if ((picture.getOffsetX() - (targetValue - offset)) < 0) {
						break;
					}

				} else if (mode == 3) {

					// Mode 3 subtracts the offset from the distance before splitting it into 100
					// steps; mode 4 adds it.
					picture.setOffsetX(picture.getOffsetX()
							+ (targetValue - (startValue + offset)) / 100);
					picture.postInvalidate();
					if ((picture.getOffsetX() - (targetValue - offset)) < 0) {
						break;
					}

				} else if (mode == 4) {
					picture.setOffsetX(picture.getOffsetX()
							+ (targetValue + offset - startValue) / 100);
					picture.postInvalidate();
					if ((picture.getOffsetX() - (targetValue + offset)) > 0) {
						break;
					}
				}
			}
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		// Setting stopped ends the loop without sending the message, so no picture change follows.
		if (!stopped) {
			Message message = new Message();
			message.what = mode;
			message.obj = targetValue;
			handler.sendMessage(message);

		}

	}

}
