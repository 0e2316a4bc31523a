/*
 * Posts a given station id to the panorama's handler as what 3, with no network lookup;
 * PanoramaResultHandler treats code 3 as a success.
 */
package unnamed;

import android.os.Message;

import com.qualelin.panorama.frame.LDPanorama;

/**
 * 将站点ID直接发送给结果Handler的线程
 */
public class PanoramaNotifyThread extends Thread {
    final LDPanorama panorama;
    private final String code;

    public PanoramaNotifyThread(LDPanorama l, String stationId) {
        super();
        this.panorama = l;
        this.code = stationId;
    }

    @Override
    public void run() {
        Message m = new Message();
        m.what = 3;
        m.obj = code;
        LDPanorama.getHandler(panorama).sendMessage(m);

    }

}
