/*
 * Runnable that passes four lists (relative angles, names, bearings, distances) to the renderer's
 * updateMesh when run; the lists are held by reference, so changes made before run executes reach
 * the renderer.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

import java.util.List;

public class MeshUpdateTask implements Runnable {
	final PLSurfaceView view;
	private final List relativeAngles;
	private final List names;
	private final List bearings;
	private final List distances;

	public MeshUpdateTask(PLSurfaceView view, List relativeAngles, List names,
			List bearings, List distances) {
		this.view = view;
		this.relativeAngles = relativeAngles;
		this.names = names;
		this.bearings = bearings;
		this.distances = distances;
	}

	public void run() {
		PLSurfaceView.getRenderer(view).updateMesh(relativeAngles, names, bearings, distances);
	}
}
