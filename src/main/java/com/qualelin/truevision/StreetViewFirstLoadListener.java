/*
 * Callback with one no-argument method, firstLoad, for implementers to handle.
 */
package com.qualelin.truevision;

/**
 * 描述::first load后返回相应事件
 * 
 */
public interface StreetViewFirstLoadListener {
	public void firstLoad();
}
