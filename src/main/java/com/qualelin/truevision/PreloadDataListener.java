/*
 * Two callbacks, stationPreload and imagePreload, each reporting an int status.
 */
package com.qualelin.truevision;

/**
 * 描述::设置预下载数据监听接口
 * 
 */
public interface PreloadDataListener {
	public void stationPreload(int status);

	public void imagePreload(int status);

}
