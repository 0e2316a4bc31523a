/*
 * Answers whether a network connection is up, using the Context given at construction.
 */
package com.fenbenix.cgt.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态管理
 */
public class NetWorkManager {

	private Context context;

	public NetWorkManager(Context context) {
		this.context = context;
	}

	/**
	 * 网络是否可用
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service, or no active network below, the result is false.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
