/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.symbol.Symbol(该SDK无法获得)。
 * Stand-in: how a graphic is drawn. The map view stand-in renders nothing, so symbols only keep what
 * they were made with.
 */
package com.esri.core.symbol;

public interface Symbol {
}
