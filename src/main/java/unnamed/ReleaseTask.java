/*
 * Runnable that calls release() on the view's renderer when run.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

public class ReleaseTask implements Runnable {
	final PLSurfaceView view;

	public ReleaseTask(PLSurfaceView view) {
		this.view = view;
	}

	public void run() {
		PLSurfaceView.getRenderer(view).release();
	}
}
