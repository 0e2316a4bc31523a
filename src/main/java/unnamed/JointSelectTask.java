/*
 * Runnable that tells the renderer of the owning JointLoader's view to select the given index.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

class JointSelectTask implements Runnable {
	final JointLoader outer;
	private final int index;

	JointSelectTask(JointLoader jointloader, int num) {
		outer = jointloader;
		index = num;
	}

	public void run() {
		PLSurfaceView.getRenderer(outer.view).selectIndex(index);
	}
}
