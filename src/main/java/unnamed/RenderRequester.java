package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

/**
 * Passes the pending data to the renderer, then requests a render.
 */
public class RenderRequester implements Runnable {

  final PLSurfaceView surfaceView;

  public RenderRequester(PLSurfaceView surfaceView) {
    this.surfaceView = surfaceView;
  }

  @Override
  public void run() {
    PLSurfaceView.getRenderer(surfaceView).setSpots(PLSurfaceView.getPendingData(surfaceView));
    surfaceView.requestRender();
  }

}
