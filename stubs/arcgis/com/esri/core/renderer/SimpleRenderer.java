/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.renderer.SimpleRenderer(该SDK无法获得)。
 * Stand-in: one symbol for every graphic of a layer.
 */
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

public class SimpleRenderer implements Renderer {
	private final Symbol symbol;

	public SimpleRenderer(Symbol symbol) {
		this.symbol = symbol;
	}

	public Symbol getSymbol() {
		return symbol;
	}
}
