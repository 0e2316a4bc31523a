/*
 * When run, queues a ThumbnailSelectTask for the index and requests a render, reports the path at
 * that index to the path listener when the index is inside the path list, and marks the view as
 * switched.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

public class ThumbnailLoader implements Runnable {
	final PLSurfaceView view;
	private final int index;

	public ThumbnailLoader(PLSurfaceView view, int num) {
		this.view = view;
		index = num;
	}

	public void run() {
		view.queueEvent(new ThumbnailSelectTask(this, index));
		view.requestRender();
		if (index < PLSurfaceView.getPathList(view).size()) {
			String strFilePath = (String) PLSurfaceView.getPathList(view).get(index);
			if (PLSurfaceView.getPathListener(view) != null) {
				PLSurfaceView.getPathListener(view).onPathSelected(strFilePath);
			}
		}
		PLSurfaceView.setSwitched(view, true);
	}
}
