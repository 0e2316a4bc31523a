/*
 * Holds one station's record as plain fields with matching getters and setters, and no validation
 * beyond Java's default zero, false and null. Setters store references as given, so the list
 * passed to setNodeList and the Coord passed to setCoord stay shared with the caller.
 */
package com.qualelin.TV.Station;

import java.util.ArrayList;

/**
 * 站点信息
 */
public class StationInfo {
	private int dataType;
	private String stationId;
	private String address;
	private Coord coord;
	private String cityCode;
	private boolean isNode;
	private String cameraNo;
	/**
	 * A raw ArrayList with no element type, so callers must know what it holds.
	 */
	private ArrayList nodeList;
	/**
	 * Stored as an int rather than a boolean; no range is enforced.
	 */
	private int nodeIsBegin;
	private double yaw;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationId() {
		return stationId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setCoord(Coord coord) {
		this.coord = coord;
	}

	public Coord getCoord() {
		return coord;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCameraNo(String cameraNo) {
		this.cameraNo = cameraNo;
	}

	public String getCameraNo() {
		return cameraNo;
	}

	public void setNode(boolean node) {
		isNode = node;
	}

	public boolean isNode() {
		return isNode;
	}

	public void setNodeList(ArrayList nodeList) {
		this.nodeList = nodeList;
	}

	public ArrayList getNodeList() {
		return nodeList;
	}

	public void setNodeIsBegin(int nodeIsBegin) {
		this.nodeIsBegin = nodeIsBegin;
	}

	public int getNodeIsBegin() {
		return nodeIsBegin;
	}

	public void setYaw(double yaw) {
		this.yaw = yaw;
	}

	public double getYaw() {
		return yaw;
	}
}
