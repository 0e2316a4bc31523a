/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.io.EsriSecurityException(该SDK无法获得)。
 * Stand-in: the error the request handlers throw when the server refuses access (HTTP 401/403, or an
 * error reply with code 498/499).
 */
package com.esri.core.io;

public class EsriSecurityException extends EsriServiceException {
	private static final long serialVersionUID = 1L;

	public EsriSecurityException(int code, String message) {
		super(code, message);
	}
}
