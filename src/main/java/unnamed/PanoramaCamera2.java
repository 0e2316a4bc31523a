/*
 * Places a camera in a local 3-D scene from two geographic points. The constructor fixes a
 * reference point, and moveTo derives the camera position from the distance and bearing between
 * that point and a new one. The remaining fields are view parameters that only their getters and
 * setters touch.
 */
package unnamed;

public class PanoramaCamera2 {
    /**
     * Scratch x, y, z position that moveTo resets and rotates; cameraX, cameraY and cameraZ
     * receive the result.
     */
    float[] position;
    /**
     * Set by the constructor to two ground points at x = -0.195 and 0.195, y = -1.9, z = -1.55.
     */
    float[] markerPoints;
    private double posX;
    private double originY;
    private float zOffset;
    private float cameraX;
    private float cameraY;
    private float cameraZ;
    private float tilt;
    private float roll;
    private float pitch;
    private float width;
    private float pan;
    private float minRadius = 4.68f;
    private float maxRadius = 4.68f;
    private double distance = 27.0d;
    private float fieldOfView = 3.6000001f;
	private final float markerWidth = 0.39f;
	private final float markerLength = 3.8f;
	private final float markerOffset = 0.05f;
    private float groundY = -1.9f;
    private float farDistance = 99999.1f;
	private double originX;
	private double posY;

    public PanoramaCamera2(double longitude, double latitude) {
        this.position = new float[]{0.0f, this.groundY, -this.zOffset};
        this.markerPoints = new float[]{(-0.39f) / 2.0f, this.groundY, -1.55f, 0.39f / 2.0f, this.groundY, -1.55f};
        this.originX = longitude;
        this.posY = latitude;
    }

    public double getDistance() {
        return this.distance;
    }

    public double getOriginX() {
        return this.originX;
    }

    public double getOriginY() {
        return this.posY;
    }

    /**
     * Sets distance to the straight-line separation, in raw degree units, from the constructor
     * point and turns it into a depth: i = (int)(distance * 100000), zOffset = 0.5 when i < 1,
     * else 0.5 + 0.7 * (i - 1). For distance 0.000035, i = 3 and zOffset = 1.9, so the unrotated
     * position is (0, -1.9, -1.9).
     */
    public void moveTo(double longitude, double latitude, double bearing) {
        this.posX = longitude;
        this.originY = latitude;
        this.distance = Math.sqrt(Math.pow(this.posX - this.originX, 2.0d) + Math.pow(this.originY - this.posY, 2.0d));
        int i = (int) (this.distance * 100000.0d);
        if (i < 1) {
            this.zOffset = 0.5f;
        } else {
            this.zOffset = ((float) ((i - 1) * 0.7d)) + 0.5f;
        }
        this.position[0] = 0.0f;
        this.position[1] = this.groundY;
        this.position[2] = -this.zOffset;
        // The relative bearing is the bearing toward the constructor point minus the caller's
        // heading; a single add or subtract of 360 lands it within 0 to 360 only when the
        // difference lies between -360 and 720.
        bearing = BearingCalculator.calculateBearing(longitude, latitude, this.originX, this.posY) - bearing;
        if (bearing < 0.0d) {
            bearing += 360.0d;
        } else if (bearing > 360.0d) {
            bearing -= 360.0d;
        }
		// rotate the homogeneous position vector by the relative bearing
		double[] vector = new double[]{(double) this.position[0], (double) this.position[1], (double) this.position[2], 1.0d};
		vector = MatrixUtil.rotate(Math.toRadians(bearing), vector);
		this.position[0] = (float) vector[0];
		this.position[1] = (float) vector[1];
		this.position[2] = (float) vector[2];
        this.cameraX = this.position[0];
        this.cameraY = this.position[1];
        this.cameraZ = this.position[2];
    }

    public float getCameraX() {
        return this.cameraX;
    }

    public float getCameraY() {
        return this.cameraY;
    }

    public float getCameraZ() {
        return this.cameraZ;
    }

    public float getFarDistance() {
        return this.farDistance;
    }

    public void setFarDistance(float farDistance) {
        this.farDistance = farDistance;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public float getRoll() {
        return this.roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public float getPitch() {
        return this.pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getPan() {
        return this.pan;
    }

    public void setPan(float pan) {
        this.pan = pan;
    }
}
