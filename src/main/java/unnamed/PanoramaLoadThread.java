/*
 * Finds the station nearest a longitude, latitude and altitude off the calling thread, stores it
 * on the panorama and posts the result to the panorama's handler. Success sends what 1 with the
 * station id converted using the caller's code; a failed or empty search throws TrueMapException,
 * which is posted as what 2 unless it carries the silent sign.
 */
package unnamed;

import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.panorama.frame.LDPanorama;

/**
 * 根据坐标请求站点的网络线程
 */
public class PanoramaLoadThread extends Thread {
    final LDPanorama panorama;
    private final double altitude;
    private final double latitude;
    private final double longitude;
    private final String code;

    public PanoramaLoadThread(final LDPanorama panorama, double longitude,
            double latitude, double altitude, String code) {
        super();
        this.panorama = panorama;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.code = code;
    }

    @Override
    public void run() {
        try {
            // Stamps createTime on the panorama before the search, so it marks when the request
            // started, not when it ended.
            panorama.createTime = System.currentTimeMillis();

            // Passes the coordinates in longitude, latitude, altitude order along with the fixed
            // argument 4 and the panorama's mode.
            LDPanorama.assignStationData(panorama, StationRepository
                    .searchStation(longitude, latitude, altitude, 4,
                            LDPanorama.mode));

            // 根据站点ID确定基本信息
            if (null == LDPanorama.getStationData(panorama)
                    || null == LDPanorama.getStationData(panorama).getStationId()) {// 请求站点不成功
                throw new TrueMapException(ErrorCodes.stationRequestFailed,
                        ErrorCodes.stationRequestFailedInfo);
            }
            String stationId = LDPanorama
                    .getStationData(panorama).getStationId();
            // Unlike PanoramaAddressLoadThread, which always converts with "V", this uses the code
            // given to the constructor.
            String url = StationRepository.convertParam(stationId,
                    code);
            Message m = new Message();
            m.what = 1;
            m.obj = url;
            LDPanorama.getHandler(panorama).sendMessage(m);
        } catch (TrueMapException e) {
            // A silent-sign exception ends the thread without posting, so the owner hears nothing.
            if (e.getSign() != ErrorCodes.silentSign) {
                Message m = new Message();
                m.what = 2;
                m.obj = e;
                LDPanorama.getHandler(panorama).sendMessage(m);
            }

        }

    }
}
