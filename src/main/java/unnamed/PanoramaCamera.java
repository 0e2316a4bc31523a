/*
 * Holds the viewer's rotation (x as yaw, y as pitch, z as roll) along with enable flags and
 * allowed ranges, and applies drag input and zoom to it. setYaw, setPitch and setRoll each pass
 * the new angle through AngleMath.wrapAngle with their range. setYaw also bounds yaw to
 * [minYawBase - zoomOffset, maxYaw], a window that setZoom shifts. reset, run by the constructor,
 * restores the flags, ranges and a 30 field of view, and puts the rotation at yaw minYaw with zero
 * pitch and roll.
 */
package unnamed;

public class PanoramaCamera {

    /**
     * The base values stay fixed; maxYaw and minYaw are recomputed from them in setZoom. E.g.
     * offset 5 gives 95 and 5.
     */
    public float maxYawBase = 90.0f;
    public float maxYaw = 90.0f;
    public float minYawBase = 10.0f;
    public float minYaw = 10.0f;
    protected float fieldOfView;
    protected boolean pitchEnabled;
    protected boolean zoomEnabled;
    protected boolean gyroEnabled;
    protected boolean touchEnabled;
    protected boolean yawEnabled;
    protected boolean rollEnabled;
    protected boolean flipped;
    protected Vector3f position;
    protected Rotation3f rotation;
    protected Offset2f xRange;
    protected Offset2f yRange;
    protected Offset2f zRange;
    protected Offset2f yawRange;
    protected Offset2f pitchRange;
    protected Offset2f rollRange;
    protected DeviceOrientation deviceOrientation;
    protected DeviceOrientation lastOrientation;

    /**
     * Last offset given to setZoom, 0 until then; it lowers setYaw's floor below minYawBase.
     */
    private double zoomOffset;
    /** 全景零朝向(站点Yaw)相对正北的角度 */
    protected float orientation;

    public PanoramaCamera() {
        reset();
    }

    protected void reset() {
        xRange = Offset2f.of(Float.MIN_VALUE, Float.MAX_VALUE);
        yRange = Offset2f.of(Float.MIN_VALUE, Float.MAX_VALUE);
        zRange = Offset2f.of(Float.MIN_VALUE, Float.MAX_VALUE);
        // Lower bounds of -180 make wrapAngle wrap these angles into (-180, 180].
        yawRange = Offset2f.of(-180f, 180f);
        pitchRange = Offset2f.of(-180f, 180f);
        rollRange = Offset2f.of(-180f, 180f);
        zoomEnabled = true;
        gyroEnabled = true;
        touchEnabled = true;
        rollEnabled = true;
        pitchEnabled = true;
        yawEnabled = true;
        fieldOfView = 30.0f;
        flipped = false;
        deviceOrientation = DeviceOrientation.UIDeviceOrientationUnknown;
        lastOrientation = DeviceOrientation.UIDeviceOrientationUnknown;
        resetOrientation();
    }

    public void resetOrientation() {
        this.position = Vector3f.of(0.0f, 0.0f, 0.0f);
        // The view starts at the lowest allowed yaw rather than at 0.
        this.rotation = Rotation3f.of(minYaw, 0.0f, 0.0f);
    }

    /**
     * Vertical drag distance changes yaw and reversed horizontal distance changes pitch, both
     * divided by the sensitivity. E.g. start (0,0), end (20,40), sensitivity 2 gives yaw +20 and
     * pitch -10.
     */
    public void drag(Vector2f start, Vector2f end, float dragSensitivity) {
        rotation.weight = AngleMath.wrapAngle((end.y - start.y) / dragSensitivity,
                Offset2f.of(-pitchRange.y, -pitchRange.x));

        float newYaw = getYaw() + (end.y - start.y) / dragSensitivity;
        float newPitch = getPitch() + (start.x - end.x) / dragSensitivity;

        setYaw(newYaw);
        setPitch(newPitch);
    }

    /**
     * x, y and z go to yaw, pitch and roll, each through its own enable check and range.
     */
    public void setRotation(Rotation3f rotation) {
        setYaw(rotation.x);
        setPitch(rotation.y);
        setRoll(rotation.z);
    }

    public float getYaw() {
        return rotation.x;
    }

    /**
     * The bound is applied even when yaw is disabled, so a stale yaw is still pulled into the
     * window. E.g. maxYaw 90 and input 120: wrapping keeps 120 and the cap gives 90. With
     * minYawBase 10 and zoomOffset 5 the floor is 5, so an input of 2 gives 5.
     */
    public void setYaw(float yaw) {
        if (yawEnabled) {
            this.rotation.x = AngleMath.wrapAngle(yaw, yawRange);
        }
        if (this.rotation.x > this.maxYaw) {
            this.rotation.x = this.maxYaw;
        } else if (this.rotation.x < this.minYawBase - this.zoomOffset) {
            this.rotation.x = (float) (this.minYawBase - this.zoomOffset);
        }
    }

    void setRoll(float roll) {
        if (this.rollEnabled) {
            this.rotation.z = AngleMath.wrapAngle(roll, this.rollRange);
        }
    }

    public float getPitch() {
        return rotation.y;
    }

    void setPitch(float pitch) {
        if (pitchEnabled) {
            // The pitch range is negated and swapped; e.g. (-30, 60) becomes (-60, 30). The
            // default (-180, 180) is unchanged.
            rotation.y = AngleMath.wrapAngle(pitch, Offset2f.of(-pitchRange.y, -pitchRange.x));
        }
    }

    public float getOrientation() {
        return orientation;
    }

    public void setOrientation(float orientation) {
        this.orientation = orientation;
    }

    /**
     * Shifts both yaw bounds by the offset, then reapplies setYaw so the current yaw is pulled
     * inside the new window. E.g. offset -5 gives max 85 and min 15, and a yaw of 88 becomes 85.
     */
    public void setZoom(double zoomOffset) {
        this.maxYaw = (float) (this.maxYawBase + zoomOffset);
        this.minYaw = (float) (this.minYawBase - zoomOffset);
        this.zoomOffset = zoomOffset;
        this.setYaw(this.getYaw());

    }
}
