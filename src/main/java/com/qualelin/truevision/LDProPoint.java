/*
 * Adds a preview image URL and a yaw to LDPoint, each held as a plain field with its own accessor
 * pair.
 */
package com.qualelin.truevision;

import com.qualelin.entity.LDPoint;

/**
 * 带预览图地址和朝向的实景点
 */
public class LDProPoint extends LDPoint {

	private String url;

	private double yaw;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getYaw() {
		return yaw;
	}

	public void setYaw(double yaw) {
		this.yaw = yaw;
	}
}
