/*
 * Mutable holder for a marker's title, tag, relative angle, bearing and distance, with no checks
 * on any value.
 */
package unnamed;

public class Marker2
{
    private String title;
    private double relativeAngle;
    private String tag;
    private double bearing;
    /**
     * Starts at -0.001 instead of 0, so getDistance on a marker that was never given a distance
     * returns a negative value rather than zero.
     */
    private double distance = -0.001D;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setRelativeAngle(double relativeAngle) {
        this.relativeAngle = relativeAngle;
    }

    public double getRelativeAngle() {
        return relativeAngle;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
