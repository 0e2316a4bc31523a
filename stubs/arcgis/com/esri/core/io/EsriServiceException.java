/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.io.EsriServiceException(该SDK无法获得)。
 * Stand-in: unchecked, since the tasks throw it from constructors and validate() that declare nothing.
 * The request handlers throw it for an error reply ({"error":{"code","message"}}) or an HTTP failure.
 */
package com.esri.core.io;

public class EsriServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private int code;

	public EsriServiceException(String message) {
		super(message);
	}

	public EsriServiceException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
