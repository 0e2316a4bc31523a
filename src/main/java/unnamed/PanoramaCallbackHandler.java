/*
 * Delivers station request results on the handler's thread to the panorama owner's onStatus: what
 * 1 carries a station string as success, what 2 a TrueMapException as failure. Other codes are
 * ignored, and so is any message while the owner is null.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.panorama.frame.LDPanorama;

/**
 * 站点请求结果的回调Handler
 */
public class PanoramaCallbackHandler extends Handler {
    final LDPanorama panorama;

    public PanoramaCallbackHandler(LDPanorama l) {
        super();
        this.panorama = l;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            if (LDPanorama.getOwner(panorama) != null) {
                String stationId = (String) msg.obj;
                LDPanorama.getOwner(panorama).onStatus(true, stationId, null);

            }
        } else if (msg.what == 2) {
            // The cast runs before the owner check, so an obj that is not a TrueMapException
            // throws even when no owner is set.
            TrueMapException e = (TrueMapException) msg.obj;
            if (LDPanorama.getOwner(panorama) != null) {
                LDPanorama.getOwner(panorama).onStatus(false, null, e);

            }
        }
    }

}
