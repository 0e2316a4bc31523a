/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.symbol.PictureMarkerSymbol(该SDK无法获得)。
 * Stand-in: a point marker drawn with a picture.
 */
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {
	private final Drawable drawable;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}
}
