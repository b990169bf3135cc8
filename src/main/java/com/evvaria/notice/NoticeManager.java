/*
 * Integer codes for a notice's opType, matched by the click switch in ActivityNoticeList.
 */
package com.evvaria.notice;

public class NoticeManager {
	
	public static final int NOTICE_TYPE_MESSAGE = 1;  //类型为消息
	public static final int NOTICE_TYPE_COMMENT = 2;  //评论
	public static final int NOTICE_TYPE_REPLY = 3;  //回复
	public static final int NOTICE_TYPE_NEED_MESSAGE = 4 ; //需求
	public static final int NOTICE_TYPE_CHAT_MESSAGE = 5 ; //私信
}
