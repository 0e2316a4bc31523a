/*
 * A Marker that also carries latitude, longitude, altitude, a level and a scale, each stored
 * exactly as its setter receives it; altitude can be set but is not read back by this class.
 */
package unnamed;

import com.qualelin.TV.Station.Marker;

public class LocatedMarker extends Marker {

	private double latitude;
	private double longitude;
	private double altitude;
	private int level;
	private double scale;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

}
