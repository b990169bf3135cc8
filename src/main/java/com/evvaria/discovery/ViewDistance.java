/*
 * Distance filter: radii in metres paired with the labels in R.array.distance_labels. It starts
 * checked on VALUES.length - 1 = 4, the "100000" entry.
 */
package com.evvaria.discovery;

import android.content.Context;

import com.evvaria.R;

/**
 * 附近服务的距离筛选: 搜索半径(米)
 */
public class ViewDistance extends FilterListView {

	// 与 R.array.distance_labels 一一对应; 100000 即不限, 是附近服务默认的半径
	private static final String[] VALUES = { "1000", "3000", "5000", "10000", "100000" };

	public ViewDistance(Context context) {
		super(context, VALUES, context.getResources().getStringArray(R.array.distance_labels), VALUES.length - 1);
	}
}
