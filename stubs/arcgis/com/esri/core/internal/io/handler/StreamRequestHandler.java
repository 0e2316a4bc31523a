/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.internal.io.handler.StreamRequestHandler(该SDK无法获得)。
 * Stand-in: GET of a URL (a replica file to download), returning the reply body as a stream.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.UserCredentials;

import java.io.InputStream;
import java.util.Map;

public class StreamRequestHandler {

	public static InputStream openStream(String url, Map<String, String> params, UserCredentials credentials)
			throws Exception {
		return JsonRequestHandler.open(url, params, false);
	}
}
