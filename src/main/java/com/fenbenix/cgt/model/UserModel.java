/*
 * Holds the identity data of one user: user id, name, the bg admin id and code, a PointD array and
 * a QR code path. Every accessor reads or writes its field directly, with no checks and no derived
 * values.
 */
package com.fenbenix.cgt.model;

import com.fenbenix.cgt.util.PointD;

public class UserModel {

	private String userId;
	private String bgAdminId;
	private String userName;
	private String bgCode;
	/**
	 * The array is stored and returned as the same reference. Changes made through either the
	 * setter's argument or the getter's result are visible in this model.
	 */
	private PointD[] bgPoints;
	private String qrcodePath;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setBgAdminId(String bgAdminId) {
		this.bgAdminId = bgAdminId;
	}

	public String getBgAdminId() {
		return bgAdminId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setBgCode(String bgCode) {
		this.bgCode = bgCode;
	}

	public String getBgCode() {
		return bgCode;
	}

	public void setBgPoints(PointD[] bgPoints) {
		this.bgPoints = bgPoints;
	}

	public PointD[] getBgPoints() {
		return bgPoints;
	}

	public String getQrcodePath() {
		return qrcodePath;
	}

	public void setQrcodePath(String qrcodePath) {
		this.qrcodePath = qrcodePath;
	}
}
