/*
 * Integer codes for the three news types, numbered from 1.
 */
package com.evvaria.news;

public class NewsManager {
	//新闻类型   1 特别话题   2 学堂  3 展览
	public static final int NEWS_TYPE_SPECIAL = 1;
	public static final int NEWS_TYPE_XUETANG = 2;
	public static final int NEWS_TYPE_EXHIBITION = 3;

}
