/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.internal.io.handler.RequestHandler(该SDK无法获得)。
 * Stand-in: the older generation's name for JsonRequestHandler (requestJson, fetchJson), plus
 * requestJsonPost.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.UserCredentials;

import java.util.Map;

import org.codehaus.jackson.JsonParser;

public class RequestHandler extends JsonRequestHandler {

	public static JsonParser requestJsonPost(String url, Map<String, String> params, UserCredentials credentials,
			boolean post) throws Exception {
		return requestJson(url, params, credentials, post);
	}
}
