/*
 * Runnable identical in effect to RendererIndexTask: on run it passes its index to the view
 * renderer's setIndex.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

public class RendererIndexTaskAlt implements Runnable {
	final PLSurfaceView view;
	private final int index;

	public RendererIndexTaskAlt(PLSurfaceView view, int num) {
		this.view = view;
		index = num;
	}

	public void run() {
		PLSurfaceView.getRenderer(view).setIndex(index);
	}
}
