/*
 * When run, queues a JointSelectTask for the index on the view and requests a render; if the index
 * lies inside the view's path list it reports that path to the path listener and the whole list to
 * the joints listener, and it then marks the view as switched.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

public class JointLoader implements Runnable {
	final PLSurfaceView view;
	private final int index;

	public JointLoader(PLSurfaceView view, int num) {
		this.view = view;
		index = num;
	}

	public void run() {
		view.queueEvent(new JointSelectTask(this, index));
		view.requestRender();
		// Only the upper bound is checked; for an index past the list the listeners are skipped,
		// but selection and the switched flag still happen.
		if (index < PLSurfaceView.getPathList(view).size()) {
			String strFilePath = (String) PLSurfaceView.getPathList(view).get(index);
			if (PLSurfaceView.getPathListener(view) != null) {
				PLSurfaceView.getPathListener(view).onPathSelected(strFilePath);
			}
			if (PLSurfaceView.getJointsListener(view) != null) {
				PLSurfaceView.getJointsListener(view).getJoints(PLSurfaceView.getPathList(view));
			}
		}
		PLSurfaceView.setSwitched(view, true);
	}
}
