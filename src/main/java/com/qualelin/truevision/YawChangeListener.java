/*
 * Callback that receives a single float yaw value through yawChange.
 */
package com.qualelin.truevision;

/**
 * 描述::该接口用于返回当前车朝向角度
 * 
 */
public interface YawChangeListener {
	public void yawChange(float yaw);
}
