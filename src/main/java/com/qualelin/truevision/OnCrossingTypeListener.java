/*
 * Callback that delivers one int crossing-type value through fetchCrossingType.
 */
package com.qualelin.truevision;

/**
 * 描述::返回路口类型
 * 
 */
public interface OnCrossingTypeListener {
	public void fetchCrossingType(int crossingType);
}
