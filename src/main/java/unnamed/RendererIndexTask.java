/*
 * Runnable that passes its index to the view renderer's setIndex when run.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

public class RendererIndexTask implements Runnable {
	final PLSurfaceView view;
	private final int index;

	public RendererIndexTask(PLSurfaceView view, int num) {
		this.view = view;
		index = num;
	}

	public void run() {
		PLSurfaceView.getRenderer(view).setIndex(index);
	}
}
