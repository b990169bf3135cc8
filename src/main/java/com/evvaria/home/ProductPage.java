/*
 * Reuses TypePage as it is and only sets its title text, so titleTv must already exist once
 * super(context) returns.
 */
package com.evvaria.home;

import android.content.Context;

import com.evvaria.type.TypePage;

/**
 * 首页的"最新作品"页: 类型页的作品网格 (按类型分页, 点击打开作品), 标题为页签名
 */
public class ProductPage extends TypePage {

	public ProductPage(Context context, String title) {
		super(context);
		titleTv.setText(title);
	}
}
