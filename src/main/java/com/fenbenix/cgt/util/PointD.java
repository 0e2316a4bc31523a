/*
 * Mutable pair of double coordinates with public x and y fields.
 */
package com.fenbenix.cgt.util;

/**
 * 双精度坐标点
 */
public class PointD {
	public double x;
	public double y;

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
