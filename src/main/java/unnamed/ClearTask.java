/*
 * Runnable that calls clear() on the view's renderer when run.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

public class ClearTask implements Runnable {
	final PLSurfaceView view;

	public ClearTask(PLSurfaceView view) {
		this.view = view;
	}

	public void run() {
		PLSurfaceView.getRenderer(view).clear();
	}
}
