/*
 * Callback base for database work. A subclass puts its SQL in exeSqlMethod, receives the
 * SQLiteDatabase from the caller, and leaves one result in one of three cache slots for the caller
 * to read after the call.
 */
package com.fenbenix.cgt.util.config;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbExecuteHelper {
	/**
	 * The slots start at 0 and null, and each subclass sets only the one it needs.
	 */
	private int cacheInt;
	private String cacheString;
	private Object cacheObj;

	public void setCacheObj(Object cacheObj) {
		this.cacheObj = cacheObj;
	}

	public Object getCacheObj() {
		return this.cacheObj;
	}

	public void setCacheInt(int cacheInt) {
		this.cacheInt = cacheInt;
	}

	public int getCacheInt() {
		return this.cacheInt;
	}

	public void setCacheString(String cacheString) {
		this.cacheString = cacheString;
	}

	public String getCacheString() {
		return this.cacheString;
	}

	public abstract void exeSqlMethod(SQLiteDatabase db);
}
