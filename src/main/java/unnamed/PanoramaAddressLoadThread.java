/*
 * Runs an address lookup off the calling thread: formats the address text, queries
 * StationRepository in the panorama's mode, stores the result on the panorama and posts the
 * outcome to the panorama's handler. Success sends what 1 with the station id converted under the
 * literal code "V"; failure is a TrueMapException posted as what 2 unless its sign equals
 * ErrorCodes.silentSign, in which case nothing is posted.
 */
package unnamed;

import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.panorama.frame.LDPanorama;

/**
 * 根据地址请求的网络任务线程
 */
public class PanoramaAddressLoadThread extends Thread {
    final LDPanorama panorama;
    private final String address;

    public PanoramaAddressLoadThread(final LDPanorama l, final String address) {
        super();
        this.panorama = l;
        this.address = address;
    }

    @Override
    public void run() {

        try {
            String destination = StationRepository
                    .formatDisplayText(address);

            // 尝试在线请求地址
            LDPanorama.assignStationData(panorama, StationRepository
                    .queryStation(destination, LDPanorama.mode));

            // A null result and a result without a station id both count as failure and throw into
            // the catch below.
            if (null == LDPanorama.getStationData(panorama)
                    || null == LDPanorama.getStationData(panorama).getStationId()) {// 请求站点不成功
                throw new TrueMapException(ErrorCodes.stationRequestFailed,
                        ErrorCodes.stationRequestFailedInfo);
            }

            String stationId = LDPanorama
                    .getStationData(panorama).getStationId();
            String code = StationRepository.convertParam(stationId,
                    "V");
            Message m = new Message();
            m.what = 1;
            m.obj = code;
            LDPanorama.getHandler(panorama).sendMessage(m);

        } catch (TrueMapException e) {
            // Exceptions marked with the silent sign end the thread without any message reaching
            // the handler.
            if (e.getSign() != ErrorCodes.silentSign) {
                Message m = new Message();
                m.what = 2;
                m.obj = e;
                LDPanorama.getHandler(panorama).sendMessage(m);
            }
        }
    }
}
