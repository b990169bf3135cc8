/*
 * Static text helpers. Each parser catches its own failure and returns the caller's default, so
 * none of them throws on null or bad text. The time and escape helpers likewise hand back the
 * input, or "" for null, when they cannot parse it.
 */
package com.evvaria.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具: 资源文字, 数字解析, unicode 转义, 友好时间
 */
public class StringUtils {

	/**
	 * FileUtil also reads this when it loads, so it must be set before then too.
	 */
	static Context context;

	/**
	 * The application context that getString(int) reads; MapApplication sets it first thing.
	 */
	public static void setContext(Context ctx) {
		// The application context is kept instead of the given one, so a passed activity is not
		// held.
		context = ctx.getApplicationContext();
	}

	public static String getString(int resId) {
		return context.getString(resId);
	}

	public static String getString(String s) {
		return s == null ? "" : s;
	}

	public static int intValue(String s, int def) {
		try {
			// Example: " 42 " gives 42, while "4.2", "" or null gives def (for null, the trim
			// itself throws).
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static double doubleValue(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static float floatValue(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * "1" and "true" are true, "0" and "false" false, anything else gives def.
	 */
	public static boolean booleanValue(String s, boolean def) {
		s = getString(s).trim();
		if (s.equals("1") || s.equalsIgnoreCase("true"))
			return true;
		if (s.equals("0") || s.equalsIgnoreCase("false"))
			return false;
		return def;
	}

	/**
	 * A time "yyyy-MM-dd HH:mm:ss" as 刚刚, N分钟前, N小时前, N天前 (under 30 days), else its date.
	 */
	public static String getStandardDate(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (Exception e) {
			return getString(time);
		}
		// Example: 150 minutes ago gives 2小时前, since integer division drops the remainder. A
		// future time gives negative minutes and so 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		if (minutes < 30 * 24 * 60)
			return minutes / (24 * 60) + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * Every character as a \\uXXXX escape.
	 */
	public static String stringToUnicode(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : getString(s).toCharArray())
			sb.append(String.format("\\u%04x", (int) c));
		return sb.toString();
	}

	/**
	 * Decodes the \\uXXXX escapes in s and keeps the other text.
	 */
	public static String unicodeToString(String s) {
		Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(getString(s));
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		m.appendTail(sb);
		return sb.toString();
	}
}
