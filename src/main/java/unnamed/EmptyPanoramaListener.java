package unnamed;

import com.qualelin.panorama.frame.LDPanorama;

import java.util.List;

public class EmptyPanoramaListener implements PanoramaListener {
    final LDPanorama panorama;

    public EmptyPanoramaListener(LDPanorama l) {
        super();
        this.panorama = l;
    }

    @Override
    public void onCoordinateChanged(double[] coordinate) {

    }

    @Override
    public void onPositionsChanged(List catchPositions) {

    }

    @Override
    public void onYawChanged(float updatedYaw) {

    }

}
