/*
 * Mutable bean of station details handed to callers: position, station id, view pitch and yaw,
 * city code and road name. The accessors store and return values without validation, so any unit
 * or range rule belongs to the code that fills the bean.
 */
package com.qualelin.truevision;

/**
 * 对外提供的站点信息
 */
public class StationInfoOpen {

	private double lon;

	private double lat;

	private String stationId;

	private double pitch;

	private double yaw;

	private String cityCode;

	private String roadName;

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public double getPitch() {
		return pitch;
	}

	public void setPitch(double pitch) {
		this.pitch = pitch;
	}

	public double getYaw() {
		return yaw;
	}

	public void setYaw(double yaw) {
		this.yaw = yaw;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}
}
