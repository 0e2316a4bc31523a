/*
 * Callback that delivers a longitude and latitude as two doubles.
 */
package com.qualelin.truevision;

/**
 * 描述::该接口为切换场景后，获取切换场景的坐标用
 * 
 */
public interface WalkToAnotherStationListener {
	public void walkToAnotherStation(double longitude, double latitude);
}
