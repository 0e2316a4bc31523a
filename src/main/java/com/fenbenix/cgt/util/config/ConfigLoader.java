/*
 * Reads and writes the app configuration in the private "cgtconfig" SharedPreferences file.
 * loadConfig copies each stored key over the defaults of a fresh CgtConfig, and saveConfig writes
 * the same keys back in one commit. It also stores a few single values, such as the last user
 * name, the remember-password flag and a barcode path. The constructor needs
 * ApplicationMain.getInstance() to be set, so it cannot be built before the application's onCreate
 * has assigned the instance.
 */
package com.fenbenix.cgt.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbenix.cgt.util.ApplicationMain;

/**
 * 系统配置的读取与保存
 */
public class ConfigLoader {

	private static final String PREFERENCES_NAME = "cgtconfig";

	/**
	 * Opened once in the constructor and shared by every read and write below.
	 */
	private SharedPreferences preferences;

	public ConfigLoader() {
		preferences = ApplicationMain.getInstance().getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取系统配置，未保存过的项取默认值
	 */
	public CgtConfig loadConfig() {
		// Each getter on the fresh object supplies the default, so a key never saved keeps that
		// default; e.g. with no "pageSize" stored, the page size stays at whatever a new CgtConfig
		// starts with.
		CgtConfig config = new CgtConfig();
		SharedPreferences p = preferences;
		config.setNowRequestFormat(p.getString("nowRequestFormat", config.getNowRequestFormat()));
		config.setRequestUrl(p.getString("requestUrl", config.getRequestUrl()));
		config.setPictureSubmitUrl(p.getString("pictureSubmitUrl", config.getPictureSubmitUrl()));
		config.setMapServiceUrl(p.getString("mapServiceUrl", config.getMapServiceUrl()));
		config.setPartLayerIndex(p.getString("partLayerIndex", config.getPartLayerIndex()));
		config.setGridLayerIndex(p.getString("gridLayerIndex", config.getGridLayerIndex()));
		config.setStreetLayerIndex(p.getString("streetLayerIndex", config.getStreetLayerIndex()));
		config.setDutyGridLayerIndex(p.getString("dutyGridLayerIndex", config.getDutyGridLayerIndex()));
		config.setSheQuLayerId(p.getString("sheQuLayerId", config.getSheQuLayerId()));
		config.setDaoLuLayerId(p.getString("daoLuLayerId", config.getDaoLuLayerId()));
		config.setXqdLayerId(p.getString("xqdLayerId", config.getXqdLayerId()));
		config.setUploadEncoding(p.getString("uploadEncoding", config.getUploadEncoding()));
		config.setTypeConfigEncoding(p.getString("typeConfigEncoding", config.getTypeConfigEncoding()));
		config.setMsgTaskRequestSeparate(p.getInt("msgTaskRequestSeparate", config.getMsgTaskRequestSeparate()));
		config.setUploadImageLength(p.getInt("uploadImageLength", config.getUploadImageLength()));
		config.setNowConfigVersion(p.getInt("nowConfigVersion", config.getNowConfigVersion()));
		config.setGpsReportTimer(p.getInt("gpsReportTimer", config.getGpsReportTimer()));
		config.setGpsReportLength(p.getInt("gpsReportLength", config.getGpsReportLength()));
		config.setPageSize(p.getInt("pageSize", config.getPageSize()));
		config.setNowTheme(p.getInt("nowTheme", config.getNowTheme()));
		config.setFullScreen(p.getBoolean("fullScreen", config.isFullScreen()));
		// When the key is absent, the fresh config's database version is left as it is, and
		// ApplicationMain then passes it to DbHelper.
		if (p.contains("DbVersion")) {
			config.setDbVersion(p.getInt("DbVersion", config.getDbVersion()));
		}
		return config;
	}

	/**
	 * 保存系统配置
	 */
	public void saveConfig(CgtConfig config) {
		// Key names must match those in loadConfig exactly, or a saved value is read back as its
		// default. commit writes synchronously, and its success flag is not checked.
		preferences.edit()
				.putString("nowRequestFormat", config.getNowRequestFormat())
				.putString("requestUrl", config.getRequestUrl())
				.putString("pictureSubmitUrl", config.getPictureSubmitUrl())
				.putString("mapServiceUrl", config.getMapServiceUrl())
				.putString("partLayerIndex", config.getPartLayerIndex())
				.putString("gridLayerIndex", config.getGridLayerIndex())
				.putString("streetLayerIndex", config.getStreetLayerIndex())
				.putString("dutyGridLayerIndex", config.getDutyGridLayerIndex())
				.putString("sheQuLayerId", config.getSheQuLayerId())
				.putString("daoLuLayerId", config.getDaoLuLayerId())
				.putString("xqdLayerId", config.getXqdLayerId())
				.putString("uploadEncoding", config.getUploadEncoding())
				.putString("typeConfigEncoding", config.getTypeConfigEncoding())
				.putInt("msgTaskRequestSeparate", config.getMsgTaskRequestSeparate())
				.putInt("uploadImageLength", config.getUploadImageLength())
				.putInt("nowConfigVersion", config.getNowConfigVersion())
				.putInt("gpsReportTimer", config.getGpsReportTimer())
				.putInt("gpsReportLength", config.getGpsReportLength())
				.putInt("pageSize", config.getPageSize())
				.putInt("nowTheme", config.getNowTheme())
				.putBoolean("fullScreen", config.isFullScreen())
				.putInt("DbVersion", config.getDbVersion()).commit();
	}

	/**
	 * Writes any integer key; a key shared with loadConfig changes what the next load returns.
	 */
	public void saveValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	private void saveString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Returns null until a user name has been saved.
	 */
	public String getLastUserName() {
		return preferences.getString("LastUserName", null);
	}

	public void saveLastUserName(String userName) {
		saveString("LastUserName", userName);
	}

	public String getLastPassWord() {
		return preferences.getString("LastPassWord", null);
	}

	public void saveLastPassWord(String passWord) {
		saveString("LastPassWord", passWord);
	}

	/**
	 * Kept as text rather than a boolean, and reads "false" until saved.
	 */
	public String getIsMindPassword() {
		return preferences.getString("IsMindPassword", "false");
	}

	public void saveIsMindPassword(String isMindPassword) {
		saveString("IsMindPassword", isMindPassword);
	}

	public String getBarcodePath() {
		return preferences.getString("BarcodePath", null);
	}

	public void saveBarcodePath(String barcodePath) {
		saveString("BarcodePath", barcodePath);
	}
}
