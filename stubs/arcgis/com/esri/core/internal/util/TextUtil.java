/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.internal.util.TextUtil(该SDK无法获得)。
 * Stand-in: the newer generation's name for StringUtil (join).
 */
package com.esri.core.internal.util;

public class TextUtil extends StringUtil {
}
