/*
 * Maps a scale value to view-box offsets in five bands: setScale derives a band index, sets half
 * width, half depth and base height, and replaces the stored scale with a band-specific value that
 * getScale then returns.
 */
package unnamed;

public class ZoomProfile {
    private float baseHeight;
    private float halfDepth = 4.68f;
    private float halfWidth = 4.68f;
    private float leftOffset;
    private float topOffset;
    private float rightOffset;
    private double scale = 27.0d;
    private float fovY = 3.6000001f;

    public double getScale() {
        return this.scale;
    }

    /**
     * i = (int)(zoom * 100000) picks the band; negative input falls in the first band, and values
     * too large for int saturate into the last.
     */
    public void setScale(double zoom) {
        this.scale = zoom;
        int i = (int) (this.scale * 100000.0d);
        double d;
        if (i < 9) {
            this.halfWidth = 0.58f;
            this.halfDepth = 1.16f;
            this.baseHeight = -2.5f;
			this.topOffset = this.baseHeight + this.halfDepth;
            this.leftOffset = -this.halfWidth;
            this.rightOffset = this.halfWidth;
            this.scale = 8.899999618530273d;
        } else if (i <= 15) {
            i -= 9;
            float f = ((float) i) / 6.0f;
            this.halfWidth = (float) ((((double) f) * 0.4d) + 0.5799999833106995d);
            this.halfDepth = this.halfWidth * 2.0f;
            this.baseHeight = -2.5f;
            this.topOffset = this.baseHeight + this.halfDepth;
            this.leftOffset = -this.halfWidth;
            this.rightOffset = this.halfWidth;
            d = 8.9f + (6.6f * f);
            this.scale = d;
        } else if (i <= 100) {
            i -= 15;
            this.halfWidth = (float) ((1.0f * 0.4d) + 0.5799999833106995d);
            this.halfDepth = this.halfWidth * 2.0f;
            this.baseHeight = (2.0f * ((float) ((double) (((float) i) / 85.0f)))) + -2.5f;
            this.topOffset = this.baseHeight + this.halfDepth;
            this.leftOffset = -this.halfWidth;
            this.rightOffset = this.halfWidth;
            d = 15.5d;
            this.scale = d;
        } else if (i <= 1000) {
            i -= 100;
            this.halfWidth = (float) ((1.0f * 0.4d) + 0.5799999833106995d);
            this.halfDepth = this.halfWidth * 2.0f;
            this.baseHeight = (2.0f * ((float) ((double) (((float) i) / 900.0f)))) + -0.5f;
			this.topOffset = this.baseHeight + this.halfDepth;
            this.leftOffset = -this.halfWidth;
            this.rightOffset = this.halfWidth;
            d = 15.5d;
            this.scale = d;
        } else if (i > 1000) {
			this.halfWidth = 0.92f;
			this.halfDepth = this.halfWidth * 2.0f;
            this.baseHeight = 1.5f;
            this.topOffset = this.baseHeight + this.halfDepth;
            this.leftOffset = -this.halfWidth;
            this.rightOffset = this.halfWidth;
            d = 15.5d;
            this.scale = d;
        }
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
