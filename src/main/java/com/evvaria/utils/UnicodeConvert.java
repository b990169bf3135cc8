/*
 * A thin wrapper: StringUtils.unicodeToString does all the conversion.
 */
package com.evvaria.utils;

/**
 * 百度云存储回复中的 \\uXXXX 转义还原为文字
 */
public class UnicodeConvert {

	public static String convert(String s) {
		return StringUtils.unicodeToString(s);
	}
}
