/*
 * Checked exception that carries a numeric error code alongside its message. Each static helper
 * throws one with a matching code and message pair from ErrorCodes, so calling any of them never
 * returns normally.
 */
package com.qualelin.TV.Exception;

import unnamed.ErrorCodes;

/**
 * 实景异常，sign为错误代码(见ErrorCodes)，message为错误说明
 */
public class TrueMapException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Read through getSign, so callers can branch on the code rather than on the message text.
	 */
	private int sign;

	public TrueMapException(int sign, String info) {
		super(info);
		this.sign = sign;
	}

	public int getSign() {
		return sign;
	}

	/**
	 * Declared void but always throws, so where a caller must return a value the compiler still
	 * needs a return or throw after the call.
	 */
	public static void throwConnectTimeOut() throws TrueMapException {
		throw new TrueMapException(ErrorCodes.connectTimeOut, ErrorCodes.connectTimeOutInfo);
	}

	public static void throwConnectErr() throws TrueMapException {
		throw new TrueMapException(ErrorCodes.connectErr, ErrorCodes.connectErrInfo);
	}

	/**
	 * 连接被取消(Socket closed)：用silentSign，线程收到后不再提示
	 */
	public static void throwConnectCancel() throws TrueMapException {
		throw new TrueMapException(ErrorCodes.silentSign, ErrorCodes.connectCancelInfo);
	}

	public static void throwStringAnlayErr() throws TrueMapException {
		throw new TrueMapException(ErrorCodes.stringAnlayErr, ErrorCodes.stringAnlayErrInfo);
	}

	public static void throwNotFindStation() throws TrueMapException {
		throw new TrueMapException(ErrorCodes.notFindStation, ErrorCodes.notFindStationInfo);
	}

	public static void throwNotFindImage() throws TrueMapException {
		throw new TrueMapException(ErrorCodes.notFindImage, ErrorCodes.notFindImageInfo);
	}

	public static void throwNotFindDB() throws TrueMapException {
		throw new TrueMapException(ErrorCodes.notFindDB, ErrorCodes.notFindDBInfo);
	}

	public static void throwCacheDBErr() throws TrueMapException {
		throw new TrueMapException(ErrorCodes.cacheDBErr, ErrorCodes.cacheDBErrInfo);
	}

	public static void throwImageTypeErr() throws TrueMapException {
		throw new TrueMapException(ErrorCodes.imageTypeErr, ErrorCodes.imageTypeErrInfo);
	}

	public static void throwNothisCameraID() throws TrueMapException {
		throw new TrueMapException(ErrorCodes.nothisCameraID, ErrorCodes.nothisCameraIDInfo);
	}
}
