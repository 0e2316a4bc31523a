/*
 * Runnable that sets the renderer's points with the camera orientation read at run time, then asks
 * the surface view to render.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

import java.util.List;

public class PointsUpdater implements Runnable {

  final PLSurfaceView surfaceView;
  private final List points;

  public PointsUpdater(PLSurfaceView surfaceView, List points) {
    this.surfaceView = surfaceView;
    this.points = points;
  }

  @Override
  public void run() {
    PLSurfaceView.getRenderer(surfaceView).setPoints(points, PLSurfaceView.getRenderer(surfaceView).camera.getOrientation());
    surfaceView.requestRender();
  }

}
