/*
 * Holds a longitude and latitude pair that is set once in the constructor and only read
 * afterwards.
 */
package com.qualelin.TV.Station;

/**
 * 经纬度坐标
 */
public class Coord {

	private double lon;

	private double lat;

	public Coord(double lon, double lat) {
		this.lon = lon;
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}
}
