/*
 * Implements DataListener with empty callbacks, so angle, tile-request and heading events are
 * accepted and dropped; the stored panorama is not read here.
 */
package unnamed;

import com.qualelin.panorama.frame.LDPanorama;

import java.util.List;

public class EmptyPanoramaListener implements DataListener {
    final LDPanorama panorama;

    public EmptyPanoramaListener(LDPanorama l) {
        super();
        this.panorama = l;
    }

    @Override
    public void onAnglesChanged(double[] coordinate) {

    }

    @Override
    public void onTilesRequested(List catchPositions) {

    }

    @Override
    public void onHeadingChanged(float updatedYaw) {

    }

}
