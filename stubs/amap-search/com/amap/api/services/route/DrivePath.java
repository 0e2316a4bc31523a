/*
 * 替身: 代替高德搜索 SDK(旧版, 无法获得)的一条驾车路线, 由路段(DriveStep)组成。
 * Stand-in for the old AMap search SDK's drive path: its steps in driving order.
 */
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
	private final List<DriveStep> steps;

	public DrivePath(List<DriveStep> steps) {
		this.steps = steps;
	}

	public List<DriveStep> getSteps() {
		return steps;
	}
}
