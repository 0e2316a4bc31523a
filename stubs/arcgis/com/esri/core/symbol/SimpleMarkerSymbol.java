/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.symbol.SimpleMarkerSymbol(该SDK无法获得)。
 * Stand-in: a point marker of a colour, size and shape.
 */
package com.esri.core.symbol;

public class SimpleMarkerSymbol implements Symbol {
	public enum STYLE {
		CIRCLE
	}

	private final int color;
	private final int size;
	private final STYLE style;

	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		this.color = color;
		this.size = size;
		this.style = style;
	}

	public int getColor() {
		return color;
	}

	public int getSize() {
		return size;
	}

	public STYLE getStyle() {
		return style;
	}
}
