/*
 * Callback that delivers a Bitmap to implementers through screenshot.
 */
package com.qualelin.truevision;

import android.graphics.Bitmap;

/**
 * 截屏监听事件
 * 
 */
public interface ScreenshotListener {
	public void screenshot(Bitmap b);
}
