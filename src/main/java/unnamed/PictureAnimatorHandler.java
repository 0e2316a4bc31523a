/*
 * Finishes a PictureAnimator run on the handler's thread. Modes 3 and 4 set the offset to the
 * target and then show the previous or next picture; modes 1 and 2 do nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class PictureAnimatorHandler extends Handler {

	final PictureAnimator animator;

	PictureAnimatorHandler(PictureAnimator animator) {
		this.animator = animator;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {

		} else if (msg.what == 2) {

		} else if (msg.what == 3) {

			// msg.obj is the animator's targetValue, boxed as a Double; the offset is set before
			// the picture changes.
			double targetValue = (Double) msg.obj;
			animator.picture.setOffsetX(targetValue);
			animator.picture.showPrevious();

		} else if (msg.what == 4) {

			double targetValue = (Double) msg.obj;
			animator.picture.setOffsetX(targetValue);
			animator.picture.showNext();

		}

	}
}
