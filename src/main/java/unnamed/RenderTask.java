/*
 * Runnable that only asks the given surface view to render once more.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

public class RenderTask implements Runnable {

  final PLSurfaceView surfaceView;

  public RenderTask(PLSurfaceView surfaceView) {
    this.surfaceView = surfaceView;
  }

  @Override
  public void run() {
    surfaceView.requestRender();
  }

}
