/*
 * Application singleton that, on creation, loads the stored configuration, makes sure the system
 * directory exists, and builds the network helper and the database helper. Other code reaches
 * these, the signed-in user and the temp-file paths through getInstance(), which returns null
 * until onCreate has run. It also offers view inflation, keyboard hiding and two number-formatting
 * helpers.
 */
package com.fenbenix.cgt.util;

import android.app.Application;
import android.content.Context;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.fenbenix.cgt.model.UserModel;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.util.config.ConfigLoader;
import com.fenbenix.cgt.util.config.DbHelper;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用程序对象，保存系统配置、数据库、当前用户等全局信息
 */
public class ApplicationMain extends Application {

	private static ApplicationMain instance = null;

	private CgtConfig cgtConfig = null;
	private DbHelper dbHelper = null;
	private UserModel userModel = null;
	private NetWorkManager netWorkManager = null;

	public static ApplicationMain getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before ConfigLoader is built, since its constructor reads preferences through
		// getInstance().
		instance = this;
		cgtConfig = new ConfigLoader().loadConfig();
		// The config must be loaded first because both this directory and the database version
		// come from it.
		new File(cgtConfig.getSystemConfigPath()).mkdirs();
		netWorkManager = new NetWorkManager(this);
		dbHelper = new DbHelper(this, "cgtconfig.db", null,
				cgtConfig.getDbVersion());
	}

	public CgtConfig getCgtConfig() {
		return cgtConfig;
	}

	public DbHelper getDbHelper() {
		return dbHelper;
	}

	public void setDbHelper(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	public UserModel getUserModel() {
		return userModel;
	}

	public void setUserModel(UserModel userModel) {
		this.userModel = userModel;
	}

	public NetWorkManager getNetWorkManager() {
		return netWorkManager;
	}

	/**
	 * 获取系统目录下的文件路径
	 */
	public String getConfigPath(String path) {
		// Plain concatenation with no separator added, so getConfigPath("temp") yields the system
		// path followed directly by "temp".
		return cgtConfig.getSystemConfigPath() + path;
	}

	/**
	 * Creates the temp directory on each call; the fixed file names mean every call for the same
	 * kind returns the same path, so a new capture replaces the previous one.
	 */
	private String getTempPath(String fileName) {
		File dir = new File(getConfigPath("temp"));
		dir.mkdirs();
		return new File(dir, fileName).getPath();
	}

	public String getAudioTempPath() {
		return getTempPath("tmpAudio.wav");
	}

	public String getImageTempPath() {
		return getTempPath("tmpImage.jpg");
	}

	public File getImageTempFile() {
		return new File(getImageTempPath());
	}

	public String getVideoTempPath() {
		return getTempPath("tmpVideo.mp4");
	}

	public File getVideoTempFile() {
		return new File(getVideoTempPath());
	}

	public View inflateView(int resource) {
		return inflateView(resource, null);
	}

	public View inflateView(int resource, ViewGroup root) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(resource, root);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputFromWindow(IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	/**
	 * 保留指定位数的小数
	 */
	public String setDotPosition(double value, int digits) {
		// BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 with 2
		// digits rounds half-up to "2.68"; toPlainString keeps very large or small values out of
		// exponent form.
		return BigDecimal.valueOf(value).setScale(digits, BigDecimal.ROUND_HALF_UP)
				.toPlainString();
	}

	/**
	 * 不足两位时前面补0
	 */
	public String getTwoNumber(int number) {
		// 7 gives "07", while 12 gives "12".
		return number < 10 ? "0" + number : String.valueOf(number);
	}
}
