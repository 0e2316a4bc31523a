/*
 * Adds a position clamped to range, and a scaleFactor derived from it, to ResettableTexture's yaw
 * and pitch handling.
 */
package unnamed;

public class SpringScaleSprite extends ResettableTexture {
    protected boolean active;
    protected float position2;
    protected float scaleFactor;
    protected float anchor;
    protected Offset2f range;
    protected int segments;

    public static SpringScaleSprite create() {
        return new SpringScaleSprite();
    }

    @Override
    protected void reset() {
        this.range = Offset2f.of(0.0F, 1.0F);
        this.active = true;
        this.anchor = -1.0F;
        this.segments = 8;
        super.reset();
        // Set after super.reset so that the parent cannot leave the sprite unpaused.
        this.paused = true;
    }

    @Override
    public void resetOrientation() {
        applyRange();
        super.resetOrientation();
    }

    protected void applyRange() {
        // Starts at range.x if it is positive, else at range.y if it is negative, else at 0; the
        // default range (0, 1) gives 0.
        this.position2 = (!(this.range.x <= 0.0F) ? this.range.x : !(this.range.y >= 0.0F) ? this.range.y : 0.0F);
        setPosition(this.position2);
    }

    public void setPosition(float pos) {
        if (this.active) {
            this.position2 = AngleMath.clampInRange(pos, this.range);
            // The scale is 1 + 0.2 * p / 0.8 below zero and 1 + 0.2 * p / 1.2 from zero up, so p =
            // -0.8 gives 0.8 and p = 1 gives about 1.167.
            if (this.position2 < 0.0F) {
                this.scaleFactor = 0.19999999F * (this.position2 / 0.8F) + 1.0F;
            } else if (this.position2 >= 0.0F) {
                this.scaleFactor = 0.20000005F * (this.position2 / 1.2F) + 1.0F;
            }
        }
    }

    public void moveBy(float dx, float dy) {
        rotation.weight = AngleMath.wrapAngle(dy, Offset2f.of(-pitchRange.y, -pitchRange.x));
        setYaw(getYaw() + dx);
        setPitch(getPitch() + dy);
    }
}
