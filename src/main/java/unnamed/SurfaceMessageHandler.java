/*
 * Handler that ignores the message contents. Unless the view is stopped, it reads the renderer's
 * visible points and passes them to the view's marker listener if one is set.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.panorama.frame.PLSurfaceView;

import java.util.List;

public class SurfaceMessageHandler extends Handler {

  final PLSurfaceView surfaceView;

  public SurfaceMessageHandler(PLSurfaceView surfaceView) {
    this.surfaceView = surfaceView;
  }

  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    if (!PLSurfaceView.isStopped(surfaceView)) {
      final List markers = PLSurfaceView.getRenderer(surfaceView).getVisiblePoints();
      if (PLSurfaceView.getMarkerListener(surfaceView) != null)
        PLSurfaceView.getMarkerListener(surfaceView).onPointsChanged(markers);
    }
  }


}
