/*
 * Formats a date as yyyy-MM-dd, adding HH:mm:ss when asked, with a new SimpleDateFormat per call
 * so concurrent callers share no formatter.
 */
package com.jalvirex.adf.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {

	/** 日期转字符串：withTime 为 true 时带时分秒 */
	public static String parseDateTimeToString(Date date, boolean withTime) {
		String pattern = withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
