/*
 * Turns posted station results into calls to the panorama owner's onResult on the handler's
 * thread. Codes 1 and 3 both report success with the station string in obj, code 2 reports failure
 * with a TrueMapException; other codes, and any message while the owner is null, are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.panorama.frame.LDPanorama;

/**
 * 处理站点请求的结果回调
 */
public class PanoramaResultHandler extends Handler {
    final LDPanorama panorama;

    public PanoramaResultHandler(LDPanorama panorama) {
        super();
        this.panorama = panorama;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {// 请求站点成功
            if (LDPanorama.getOwner(panorama) != null) {
                String stationID = (String) msg.obj;
                LDPanorama.getOwner(panorama).onResult(true, stationID, null);
            }

        } else if (msg.what == 2) {// 请求站点失败
            // The cast runs before the owner check, so a non-exception obj throws even without an
            // owner.
            TrueMapException exception = (TrueMapException) msg.obj;
            if (LDPanorama.getOwner(panorama) != null)
                LDPanorama.getOwner(panorama)
                        .onResult(false, null, exception);

        } else if (msg.what == 3) {// 直接通知站点
            if (LDPanorama.getOwner(panorama) != null) {
                String stationID = (String) msg.obj;
                LDPanorama.getOwner(panorama).onResult(true, stationID, null);
            }
        }
    }
}
