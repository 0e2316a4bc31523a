/*
 * Computes view offsets; setZoom yields the same values whatever argument it receives.
 */
package unnamed;

public class ZoomOffsets {
    private float baseHeight;
    private float halfDepth = 4.68f;
    private float halfWidth = 4.68f;
    private float leftOffset;
    private float topOffset;
    private float rightOffset;
    private double zoomLevel = 27.0d;
	private float fovY = 3.6000001f;

    /**
     * Results: halfWidth 1.78, halfDepth 1.78 / 1.2, about 1.483, baseHeight 0.92 * 2 + 1.5 =
     * 3.34, topOffset about 4.823, left and right at plus or minus 1.78, and zoomLevel ends as
     * 15.5.
     */
    public void setZoom(double zoom) {
        this.zoomLevel = zoom;
        int i = (int) (this.zoomLevel * 100000.0d);
        this.halfWidth = 1.78f;
        this.halfDepth = this.halfWidth / 1.2f;
        this.baseHeight = (0.92f * 2.0f) + 1.5f;
        this.topOffset = this.baseHeight + this.halfDepth;
        this.leftOffset = -this.halfWidth;
        this.rightOffset = this.halfWidth;
        this.zoomLevel = 15.5d;
    }

    public float getTopOffset() {
        return this.topOffset;
    }

    public float getRightOffset() {
        return this.rightOffset;
    }

    public float getBaseHeight() {
        return this.baseHeight;
    }
}
