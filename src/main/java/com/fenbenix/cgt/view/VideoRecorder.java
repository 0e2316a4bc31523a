/*
 * Holds a recording file path and reports whether a file exists there, but records nothing itself.
 */
package com.fenbenix.cgt.view;

import com.fenbenix.cgt.util.StringUtils;

import java.io.File;

/**
 * 视频录像控件
 */
public class VideoRecorder {

	private String recordFilePath;

	public VideoRecorder() {
	}

	/**
	 * A null or empty path gives false without touching the file system.
	 */
	public boolean getIsSoundFileExists() {
		boolean result = false;
		if (!StringUtils.isNullOrEmpty(recordFilePath)) {
			File f = new File(recordFilePath);
			if (f.exists()) {
				result = true;
			}
		}
		return result;
	}

	public String getRecordFilePath() {
		return recordFilePath;
	}

	public void setRecordFilePath(String recordFilePath) {
		this.recordFilePath = recordFilePath;
	}

}
