package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

import java.util.List;

public class MeshUpdateTask implements Runnable {
	final PLSurfaceView view;
	private final List points;
	private final List normals;
	private final List uvs;
	private final List indices;

	public MeshUpdateTask(PLSurfaceView view, List point, List normal,
			List uv, List index) {
		this.view = view;
		points = point;
		normals = normal;
		uvs = uv;
		indices = index;
	}

	public void run() {
		PLSurfaceView.getRenderer(view).updateMesh(points, normals, uvs, indices);
	}
}
