/*
 * Turns a Gregorian date into Chinese lunar month-and-day text by letting ICU's ChineseCalendar do
 * the conversion, then mapping its month index and day number to Chinese numerals.
 */
package com.fenbenix.cgt.util;

import java.util.GregorianCalendar;

/**
 * 农历日期：公历日期转换为农历日期文字，换算由ICU的中国农历完成
 */
public class ChineseCalendar {

	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五",
			"六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_PREFIX = { "初", "十", "廿", "三" };
	private static final String[] DIGITS = { "十", "一", "二", "三", "四", "五",
			"六", "七", "八", "九" };

	/**
	 * 公历日期转换为农历日期文字，如“农历腊月初八”
	 * 
	 * @param month
	 *            月份，1-12
	 */
	public static String sCalendarSolarToLundarDateString(int year, int month,
			int day) {
		android.icu.util.ChineseCalendar lunar = new android.icu.util.ChineseCalendar();
		// GregorianCalendar months are 0-based, hence month - 1.
		lunar.setTimeInMillis(new GregorianCalendar(year, month - 1, day)
				.getTimeInMillis());
		int lunarMonth = lunar.get(android.icu.util.ChineseCalendar.MONTH);
		int lunarDay = lunar.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
		boolean leap = lunar.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
		// ICU's MONTH is 0-based, so index 0 is the first month and 11 the last; a leap month only
		// adds a prefix.
		return "农历" + (leap ? "闰" : "") + MONTH_NAMES[lunarMonth] + "月"
				+ dayName(lunarDay);
	}

	private static String dayName(int day) {
		if (day == 10) {
			return "初十";
		} else if (day == 20) {
			return "二十";
		} else if (day == 30) {
			return "三十";
		}
		// Tens pick the prefix and units the digit: 8 gives 初八, 15 gives 十五, 21 gives 廿一;
		// multiples of ten are returned above.
		return DAY_PREFIX[day / 10] + DIGITS[day % 10];
	}
}
