/*
 * Finishes an OfflineAnimator run on the handler's thread. Every mode turns dragging back on.
 * Modes 3 and 4 first set the offset to the target and then move to the previous or next camera.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;

class OfflineAnimatorHandler extends Handler {

	final OfflineAnimator animator;

	OfflineAnimatorHandler(OfflineAnimator animator) {
		this.animator = animator;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {

			// Modes 1 and 2 only re-enable dragging.
			animator.offlineMap.setDragEnabled(true);
		} else if (msg.what == 2) {

			animator.offlineMap.setDragEnabled(true);
		} else if (msg.what == 3) {
			try {
				double targetValue = (Double) msg.obj;
				// The offset is set to the exact target before the camera change is requested.
				animator.offlineMap.setOffsetX(targetValue);
				animator.offlineMap.moveToPreviousCamera();
				animator.offlineMap.setDragEnabled(true);
			} catch (TrueMapException e) {

				// Dragging is turned back on even when the camera change fails, so the map is not
				// left locked.
				e.printStackTrace();
				animator.offlineMap.setDragEnabled(true);
			}
		} else if (msg.what == 4) {
			try {
				double targetValue = (Double) msg.obj;
				animator.offlineMap.setOffsetX(targetValue);
				animator.offlineMap.moveToNextCamera();
				animator.offlineMap.setDragEnabled(true);
			} catch (TrueMapException e) {

				e.printStackTrace();
				animator.offlineMap.setDragEnabled(true);
			}
		}

	}
}
