/*
 * Finishes a MeasureAnimator run on the handler's thread. For modes 3 and 4 it sets the measure's
 * offset exactly to the target carried in the message; for modes 1 and 2 it does nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class MeasureAnimatorHandler extends Handler {

	final MeasureAnimator animator;

	MeasureAnimatorHandler(MeasureAnimator animator) {
		this.animator = animator;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {

		} else if (msg.what == 2) {

		} else if (msg.what == 3) {

			// msg.obj is the animator's targetValue, boxed as a Double.
			double targetValue = (Double) msg.obj;
			animator.measure.setOffsetX(targetValue);

		} else if (msg.what == 4) {

			double targetValue = (Double) msg.obj;
			animator.measure.setOffsetX(targetValue);

		}

	}
}
