/*
 * Plain value holder for one route point: longitude, latitude, a crossing flag, and an int
 * crossing type. The named values for that type are the constants below, and the setter does not
 * check the range.
 */
package com.qualelin.entity;

public class LDRoutePoint {
	private double longitude;

	private double latitude;

	private boolean isCrossing;

	/**
	 * Defaults to 0, which equals FORWARD, until setCrossingType is called.
	 */
	private int crossingType;

	/**
	 * The constants run from 0 to 17 in order with no gaps, so a named type lies in 0..17
	 * inclusive.
	 */
	public static final int FORWARD = 0;

	public static final int LEFT = 1;

	public static final int GETOFF = 2;

	public static final int RIGHT = 3;

	public static final int DEST = 4;

	public static final int SIDE_ROAD = 5;

	public static final int MAIN_ROAD = 6;

	public static final int START = 7;

	public static final int ROUND_LEFT = 8;

	public static final int ROUND_FORWARD = 9;

	public static final int ROUND_OTHER = 10;

	public static final int BRIDE = 11;

	public static final int GETOFF_LEFT = 12;

	public static final int GETOFF_RIGHT = 13;

	public static final int FORWARD_LEFT = 14;

	public static final int FORWARD_RIGHT = 15;

	public static final int ENTER_ROUND = 16;

	public static final int EXIT_ROUND = 17;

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

	public boolean isCrossing() {
		return isCrossing;
	}

	public void setCrossing(boolean isCrossing) {
		this.isCrossing = isCrossing;
	}

	public int getCrossingType() {
		return crossingType;
	}

	public void setCrossingType(int crossingType) {
		this.crossingType = crossingType;
	}

}
