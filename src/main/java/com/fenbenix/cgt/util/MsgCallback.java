package com.fenbenix.cgt.util;

import android.widget.ListView;

/**
 * 提示信息用户回调方法
 * 
 */
public abstract class MsgCallback {
	/**
	 * 
	 * @param isSure
	 *            是否确认
	 */
	public abstract void callBack(Boolean isSure);

	/**
	 * 
	 * @param isSure
	 *            是否确认
	 * @param listItem
	 *            选填参数，用于多选，单选参数
	 * @param selectIndex
	 *            选填参数，被选中的列表项
	 */
	public void callBack(Boolean isSure, Object[] listItem, Integer selectIndex) {
	}

	/**
	 * 
	 * @param isSure
	 *            是否确认
	 * @param listItem
	 *            选填参数，用于多选/单选参数
	 * @param selectIndexs
	 *            选填参数，被选中的列表项
	 */
	public void callBack(Boolean isSure, Object[] listItem, Integer[] selectIndexs) {
	}

	public void callBack(Boolean b, ListView chooseCaseList, Integer selectedIndex) {
	}

	public void callBack(Boolean b, ListView chooseCaseList, Integer[] selectedIndex) {
	}
}
