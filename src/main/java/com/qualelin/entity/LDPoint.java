/*
 * Mutable bean for a real-scene point with coordinates, an address and a data type that a later
 * lookup fills in. LDProPoint extends it with a preview URL and a yaw.
 */
package com.qualelin.entity;

/**
 * 实景点：经纬度，查询后填入的实景数据类型(0为无实景)和地址
 */
public class LDPoint {

	private double longitude;

	private double latitude;

	private int dataType;

	private String address;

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

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
