package com.fenbenix.cgt.util;

/**
 * 针对字符串操作的相关方法
 */
public class StringUtils {

	/**
	 * @param str 需要判断的字符串
	 * @return 是否为null或者""
	 */
	public static boolean isNullOrEmpty(String str) {
		return "".equals(str) || str == null;
	}
	
	/**
	 * 
	 * @param str 需要判断的字符串
	 * @return 是否不为null且不为""，即不为""的字符串
	 */
	public static boolean isNotBlank(String str) {
	    return str != null && !"".equals(str);
	}
	
	
}
