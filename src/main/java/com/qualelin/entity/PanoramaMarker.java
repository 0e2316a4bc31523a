/*
 * Mutable bean describing an image placed in a panorama. Yaw, altitude and radius position it,
 * width and height size it, and the bitmap supplies its content. The accessors only store and
 * return values, so no unit or range is enforced here.
 */
package com.qualelin.entity;

import android.graphics.Bitmap;

/**
 * 全景标注：贴在全景中的图片，按朝向、高度、距离和宽高放置
 */
public class PanoramaMarker {

	private float yaw;

	private float altitude;

	private float radius;

	private float width;

	private float height;

	/**
	 * Kept as the reference given; nothing in this class copies or recycles it.
	 */
	private Bitmap bitmap;

	public float getYaw() {
		return yaw;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public float getAltitude() {
		return altitude;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
