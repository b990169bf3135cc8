/*
 * Reformats server time text into a shorter or caller-given pattern.
 */
package com.evvaria.utils;

import java.text.SimpleDateFormat;

/**
 * 时间格式转换
 */
public class DateUtils {

	/**
	 * Reformats a time "yyyy-MM-dd HH:mm:ss" with pattern (null: "yyyy-MM-dd HH:mm"); text that is
	 * no such time comes back as it is.
	 */
	public static String formatTime(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm" : pattern)
					.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
		} catch (Exception e) {
			// Parsing throws on a null or malformed time. A null then comes back as "", and
			// anything else comes back unchanged.
			return StringUtils.getString(time);
		}
	}
}
