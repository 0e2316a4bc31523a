/*
 * Mutable bean for a labelled point that holds a name, an integer type, a longitude and a
 * latitude. Each field is stored and returned unchanged through its accessor pair.
 */
package com.qualelin.TV.Station;

/**
 * 实景中显示的标注：名称、类型和经纬度
 */
public class Marker {

	private String name;

	private int type;

	private double longitude;

	private double latitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
