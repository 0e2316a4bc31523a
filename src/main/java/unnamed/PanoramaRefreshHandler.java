/*
 * Redraws the panorama's surface view for every message it receives, ignoring what and obj, so any
 * post to this handler triggers refreshView.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.panorama.frame.LDPanorama;

public class PanoramaRefreshHandler extends Handler {
    final LDPanorama panorama;

    public PanoramaRefreshHandler(LDPanorama panorama) {
        super();
        this.panorama = panorama;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        LDPanorama.getSurfaceView(panorama).refreshView();
    }
}
