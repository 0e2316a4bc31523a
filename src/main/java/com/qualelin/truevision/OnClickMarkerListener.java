/*
 * Callback interface; implementers receive a single int index through click.
 */
package com.qualelin.truevision;

/**
 * 描述::MAIN监听站点点击
 * 
 */
public interface OnClickMarkerListener {
	public void click(int index);
}
