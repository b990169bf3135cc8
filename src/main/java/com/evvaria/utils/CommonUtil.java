/*
 * Small helpers: the current local time as text, and a dp size converted to pixels.
 */
package com.evvaria.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

	/**
	 * The current time, for the lists' last-updated label.
	 */
	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5, so 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
