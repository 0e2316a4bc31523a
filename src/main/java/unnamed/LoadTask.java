/*
 * Callback interface for changes to angle, image type, zoom and camera, and for image loading.
 */
package unnamed;

public interface LoadTask {

    void onAngleChanged(double angle);
    void onImageTypeChanged(String imageType);
    void onImageLoaded(boolean loaded, String imageId);
    void onZoomChanged(double zoomRatio);
    void onCameraChanged(String imageId);
}
