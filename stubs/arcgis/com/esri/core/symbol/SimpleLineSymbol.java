/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.symbol.SimpleLineSymbol(该SDK无法获得)。
 * Stand-in: a line of a colour and width; setAlpha sets the colour's alpha (0-255).
 */
package com.esri.core.symbol;

import android.graphics.Color;

public class SimpleLineSymbol implements Symbol {
	private int color;
	private final float width;

	public SimpleLineSymbol(int color, float width) {
		this.color = color;
		this.width = width;
	}

	public void setAlpha(int alpha) {
		color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}
}
