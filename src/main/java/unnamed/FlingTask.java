/*
 * One step of a fling, which replays a drag to (x, y) on the panorama view and then asks for a
 * redraw.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

/**
 * 快速滑动的一步：像手指又拖到(x, y)一样继续转动全景
 */
public class FlingTask implements Runnable {
	final PLSurfaceView view;
	private final float x;
	private final float y;

	public FlingTask(PLSurfaceView view, float x, float y) {
		this.view = view;
		this.x = x;
		this.y = y;
	}

	public void run() {
		view.handleDrag(x, y);
		// handleDrag only moves the camera; requestRender gets the new view drawn when the surface
		// renders on demand.
		view.requestRender();
	}
}
