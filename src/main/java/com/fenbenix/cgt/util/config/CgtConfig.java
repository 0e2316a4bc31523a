/*
 * Holds the app's runtime settings as plain fields with defaults: request format, server and map
 * endpoints, map layer names and ids, paging, upload size and encodings, GPS reporting values,
 * theme and full-screen flag. Setters change only memory. Callers then call saveCgtConfig to
 * persist the whole object through ConfigLoader, and setDbVersion alone writes its value straight
 * away.
 */
package com.fenbenix.cgt.util.config;

import android.os.Environment;

import com.fenbenix.cgt.R;

public class CgtConfig {
	private String nowRequestFormat = "RequestFormatIsXml";// 当前请求格式
	/**
	 * Built once per instance from the external storage root plus "/cgt/"; it has no setter, so it
	 * cannot change afterwards.
	 */
	private String systemConfigPath = Environment
			.getExternalStorageDirectory().getPath()
			+ "/cgt/";
	private int msgTaskRequestSeparate = 120;
	private int uploadImageLength = 800;// 上传图片边长
	private int nowConfigVersion = 0;
	private String dutyGridLayerIndex = "-1";
	/**
	 * Comma-separated entries of the form layer@map. The getter returns the raw string, so
	 * splitting it is left to callers.
	 */
	private String partLayerIndex = "点部件@dalian,部件线@yanan,部件面@yanan";
	private String requestUrl = "http://192.168.200.121:8080/dcms/";
	private String mapServiceUrl = "http://192.168.200.125:8090/iserver/services/map-dalian/rest/maps/dalian";
	private String streetLayerIndex = "街道办@yanan";
	private String gridLayerIndex = "单元网格@yanan";
	private String sheQuLayerId = "17";
	private String daoLuLayerId = "8";
	private String xqdLayerId = "1";

	/**
	 * Static and public, so one value is shared by every instance rather than held in each config
	 * object.
	 */
	public static String MAP_TYPE = "supermap";
	private int pageSize = 20;// 列表页面展示的数据条目
	private int dbVersion = 1;
	private String pictureSubmitUrl = "PwasAdmin/PwasAdmin-imageup.action";// 上传图片路径
	private String uploadEncoding = "utf-8";
	private String typeConfigEncoding = "utf-8";
	// GPS上报时间间隔（MSG）
	private int gpsReportTimer = 5;
	private int gpsReportLength = 20;
	// 程序主题
	private int nowTheme = R.style.theme_main;
	// 是否全屏
	private boolean fullScreen = false;

	public String getSheQuLayerId() {
		
		return this.sheQuLayerId;
	}

	public void setSheQuLayerId(String sheQuLayerId) {
		this.sheQuLayerId = sheQuLayerId;
	}

	public String getDaoLuLayerId() {
		
		return this.daoLuLayerId;
	}

	public void setDaoLuLayerId(String daoLuLayerId) {
		this.daoLuLayerId = daoLuLayerId;
	}

	public String getXqdLayerId() {
		return this.xqdLayerId;
	}

	public void setXqdLayerId(String xqdLayerId) {
		this.xqdLayerId = xqdLayerId;
	}

	public String getStreetLayerIndex() {
		return this.streetLayerIndex;
	}

	public void setStreetLayerIndex(String streetLayerIndex) {
		this.streetLayerIndex = streetLayerIndex;
	}

	/**
	 * All values come from the field initializers.
	 */
	public CgtConfig() {
	}

	/**
	 * Uses a fresh ConfigLoader to write this object's current field values; setter changes are
	 * not persisted until this is called.
	 */
	public void saveCgtConfig() {
		ConfigLoader configLoder = new ConfigLoader();
		configLoder.saveConfig(this);
	}

	public void setNowRequestFormat(String nowRequestFormat) {

		this.nowRequestFormat = nowRequestFormat;

	}

	public String getNowRequestFormat() {

		return this.nowRequestFormat;
	}

	public String getSystemConfigPath() {
		
		return this.systemConfigPath;
	}

	public String getRequestUrl() {
		
		return this.requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getPictureSubmitUrl() {
		
		return this.pictureSubmitUrl;
	}

	public void setPictureSubmitUrl(String pictureSubmitUrl) {
		this.pictureSubmitUrl = pictureSubmitUrl;
	}

	public String getMapServiceUrl() {
		
		return this.mapServiceUrl;
	}

	public void setMapServiceUrl(String mapServiceUrl) {
		this.mapServiceUrl = mapServiceUrl;
	}

	public String getPartLayerIndex() {
		return this.partLayerIndex;
	}

	public void setPartLayerIndex(String partLayerIndex) {
		this.partLayerIndex = partLayerIndex;
	}

	public String getGridLayerIndex() {
		return this.gridLayerIndex;
	}

	public void setGridLayerIndex(String gridLayerIndex) {
		this.gridLayerIndex = gridLayerIndex;
	}
	public void setGpsReportTimer(int gpsReportTimer) {
		this.gpsReportTimer = gpsReportTimer;
	}

	public int getGpsReportTimer() {
		return this.gpsReportTimer;
	}

	public void setGpsReportLength(int gpsReportLength) {
		this.gpsReportLength = gpsReportLength;
	}

	public int getGpsReportLength() {
		return this.gpsReportLength;
	}

	public String getUploadEncoding() {
		return uploadEncoding;
	}

	public void setUploadEncoding(String uploadEncoding) {
		this.uploadEncoding = uploadEncoding;
	}

	public String getTypeConfigEncoding() {
		return typeConfigEncoding;
	}

	public void setTypeConfigEncoding(String typeConfigEncoding) {
		this.typeConfigEncoding = typeConfigEncoding;
	}

	public void setFullScreen(boolean isFullScreen) {
		this.fullScreen = isFullScreen;
	}

	public boolean isFullScreen() {
		return this.fullScreen;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return this.pageSize;
	}

	/**
	 * Changes only the in-memory value, which is persisted with the rest on the next
	 * saveCgtConfig.
	 */
	public void setNowTheme(int nowTheme) {
		if (this.nowTheme != nowTheme) {
			this.nowTheme = nowTheme;
		}
	}

	public int getNowTheme() {
		return this.nowTheme;
	}

	/**
	 * Unlike the other setters, this persists at once under the key "DbVersion" through saveValue,
	 * without waiting for saveCgtConfig.
	 */
	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
		ConfigLoader configLoder = new ConfigLoader();
		configLoder.saveValue("DbVersion", dbVersion);
	}

	public int getDbVersion() {
		return this.dbVersion;
	}

	public void setMsgTaskRequestSeparate(int msgTaskRequestSeparate) {
		this.msgTaskRequestSeparate = msgTaskRequestSeparate;
	}

	public int getMsgTaskRequestSeparate() {
		return this.msgTaskRequestSeparate;
	}

	public void setDutyGridLayerIndex(String dutyGridLayerIndex) {
		this.dutyGridLayerIndex = dutyGridLayerIndex;
	}

	public String getDutyGridLayerIndex() {
		return this.dutyGridLayerIndex;
	}

	public void setUploadImageLength(int uploadImageMaxLength) {
		this.uploadImageLength = uploadImageMaxLength;
	}

	public int getUploadImageLength() {
		return this.uploadImageLength;
	}

	public void setNowConfigVersion(int nowConfigVersion) {
		this.nowConfigVersion = nowConfigVersion;
	}

	public int getNowConfigVersion() {
		return this.nowConfigVersion;
	}
}
