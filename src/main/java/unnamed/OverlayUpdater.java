/*
 * Runnable that passes the points, markers and routes given at construction to the renderer of the
 * PLSurfaceView through setOverlays. The lists are held by reference until run.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class OverlayUpdater implements Runnable {

  final PLSurfaceView surfaceView;
  private final ArrayList points;
  private final List markers;
  private final List routes;

  public OverlayUpdater(PLSurfaceView surfaceView, ArrayList points, List markers, List routes) {
    this.surfaceView = surfaceView;
    this.points = points;
    this.markers = markers;
    this.routes = routes;
  }

  @Override
  public void run() {
    /*only updates the data, does not request a render*/
    PLSurfaceView.getRenderer(surfaceView).setOverlays(points, markers, routes);
  }

}
