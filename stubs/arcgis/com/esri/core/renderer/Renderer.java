/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.renderer.Renderer(该SDK无法获得)。
 * Stand-in: how a layer picks the symbol of each graphic.
 */
package com.esri.core.renderer;

public interface Renderer {
}
