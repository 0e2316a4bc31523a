/*
 * Generic holder for a request's outcome: success and error flags, a total count and a typed
 * result object, each set separately by whoever parses the response.
 */
package com.fenbenix.cgt.model;

/**
 * 请求返回结果
 */
public class ResponseResult<T> {

	/**
	 * Until set, a result reads as not successful, no error, count 0 and a null payload.
	 */
	private boolean success = false;
	private boolean hadError = false;
	private int allCount = 0;
	private T resultObj = null;

	public ResponseResult() {
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isHadError() {
		return hadError;
	}

	public void setHadError(boolean hadError) {
		this.hadError = hadError;
	}

	public int getAllCount() {
		return allCount;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public T getResultObj() {
		return resultObj;
	}

	public void setResultObj(T resultObj) {
		this.resultObj = resultObj;
	}
}
