/*
 * Slides a TrueVisionMeasure's horizontal offset on a background thread. Every 3 ms it moves by
 * one hundredth of a distance and requests a redraw. The four-argument start only stores the
 * parameters; the thread still begins with Thread.start(). Once the mode's stop test passes, the
 * thread sends the mode and target to MeasureAnimatorHandler, unless stopped was set.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Measure.TrueVisionMeasure;

public class MeasureAnimator extends Thread {

	TrueVisionMeasure measure;
	/**
	 * Created along with the animator, so it is bound to the looper of the constructing thread,
	 * which must have one.
	 */
	private Handler handler = new MeasureAnimatorHandler(this);
	double startValue;
	double offset;
	double targetValue;
	int mode;
	/**
	 * Volatile, so a value set from another thread is seen by the loop on its next pass.
	 */
	public volatile boolean stopped;

	public MeasureAnimator(TrueVisionMeasure measure) {
		this.measure = measure;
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
					// Mode 1 moves until past targetValue - offset. For example, offsetX 0, start
					// 0, target 200 and offset 20 give steps of 2, stopping at 182, the first
					// value above 180.
					measure.setOffsetX(measure.getOffsetX() + (targetValue - startValue) / 100);
					measure.postInvalidate();
					if ((measure.getOffsetX() - (targetValue - offset)) > 0) {
						break;
					}

				} else if (mode == 2) {

					measure.setOffsetX(measure.getOffsetX() + (targetValue - startValue) / 100);
					measure.postInvalidate();
					if ((measure.getOffsetX() - (targetValue - offset)) < 0) {
						break;
					}

				} else if (mode == 3) {

					// Mode 3 takes the offset out of the distance before splitting it into 100
					// steps; mode 4 adds it and stops past targetValue + offset.
					measure.setOffsetX(measure.getOffsetX()
							+ (targetValue - (startValue + offset)) / 100);
					measure.postInvalidate();
					if ((measure.getOffsetX() - (targetValue - offset)) < 0) {
						break;
					}

				} else if (mode == 4) {
					measure.setOffsetX(measure.getOffsetX()
							+ (targetValue + offset - startValue) / 100);
					measure.postInvalidate();
					if ((measure.getOffsetX() - (targetValue + offset)) > 0) {
						break;
					}
				}
			}
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		// An interrupted sleep also ends up here, so the finishing message is still sent unless
		// stopped is set.
		if (!stopped) {
			Message message = new Message();
			message.what = mode;
			message.obj = targetValue;
			handler.sendMessage(message);

		}

	}

}
