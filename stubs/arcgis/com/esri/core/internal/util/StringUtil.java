/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.internal.util.StringUtil(该SDK无法获得)。
 * Stand-in: joins strings with a separator, {"Miles","Minutes"} and "," giving "Miles,Minutes".
 */
package com.esri.core.internal.util;

public class StringUtil {

	public static String join(String[] values, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}
}
