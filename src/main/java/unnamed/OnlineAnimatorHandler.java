/*
 * Finishes an OnlineAnimator run on the handler's thread. Every mode turns dragging back on. Mode
 * 3 first sets the target offset and calls loadBySecondKey; mode 4 sets it and calls
 * loadByFirstKey.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;

class OnlineAnimatorHandler extends Handler {

	final OnlineAnimator animator;

	OnlineAnimatorHandler(OnlineAnimator animator) {
		this.animator = animator;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {

			// Modes 1 and 2 only re-enable dragging.
			animator.onlineMap.setDragEnabled(true);
		} else if (msg.what == 2) {

			animator.onlineMap.setDragEnabled(true);
		} else if (msg.what == 3) {
			try {
				double targetValue = (Double) msg.obj;
				// The offset is set to the exact target before loading is requested.
				animator.onlineMap.setOffsetX(targetValue);
				animator.onlineMap.loadBySecondKey();
				animator.onlineMap.setDragEnabled(true);
			} catch (TrueMapException e) {

				// Dragging is turned back on even when loading fails, so the map is not left
				// locked.
				e.printStackTrace();
				animator.onlineMap.setDragEnabled(true);
			}
		} else if (msg.what == 4) {
			try {
				double targetValue = (Double) msg.obj;
				animator.onlineMap.setOffsetX(targetValue);
				animator.onlineMap.loadByFirstKey();
				animator.onlineMap.setDragEnabled(true);
			} catch (TrueMapException e) {

				e.printStackTrace();
				animator.onlineMap.setDragEnabled(true);
			}
		}

	}
}
