/*
 * Callback that passes a single boolean status through noTrueVision.
 */
package com.qualelin.truevision;

/**
 * 描述::当切换城市时，若该城市无trueVision，返回true
 * 
 */
public interface OnNoTrueVisionListener {
	public void noTrueVision(boolean status);
}
