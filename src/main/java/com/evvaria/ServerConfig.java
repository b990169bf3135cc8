/*
 * Holds the server endpoints and the numeric request codes sent to them; callers build a url from
 * an endpoint plus query parameters, as HomeFragment2.getInfoNum does with REQUEST_MAIN_URL and a
 * reqType value.
 */
package com.evvaria;

/**
 * Only static final constants, so no instance is needed; the values are compile-time constants
 * inlined into the classes that use them.
 */
public class ServerConfig {
	 /**
	  * Fixed plain-HTTP endpoints on one host; moving to another host means editing all four
	  * strings.
	  */
	 public static final String REQUEST_LOGIN_URL = "http://203.0.113.10/login";
	 public static final String REQUEST_UPLOAD_URL = "http://203.0.113.10/upload";
     /**
      * Main endpoint; the operation is chosen by a reqType query parameter carrying one of the
      * codes below, e.g. "?reqType=34&userID=..." for the notice count.
      */
     public static final String REQUEST_MAIN_URL = "http://203.0.113.10/main";
     /**
      * Ends with an open f= parameter, so callers append its value directly to this string.
      */
     public static final String REQUEST_RES_URL ="http://203.0.113.10/res?f=";
    
    /**
     * Codes run from 1 to 66 with no gaps or repeats and are sent as the literal reqType value, so
     * existing codes must keep their numbers; a new one would take the next free value, 67.
     */
    public static final int REQUEST_UPLOAD_PRODUCT  =1;	//上传产品
    public static final int REQUEST_REGISTER = 2;	//注册
    public static final int REQUEST_LOGIN = 3;		//登陆
    public static final int REQUEST_PRODUCT_LIST = 4;	//产品列表
    public static final int REQUEST_HEAD_SETTING	= 5; //设置用户头像
    public static final int REQUEST_UPLOAD_IMAGE = 6;	//上传图片
    public static final int REQUEST_PRODUCT_IMAGE = 7; 	//产品图片
    public static final int REQUEST_RATING_VALUE = 8;	//评分
    public static final int REQUEST_SEND_COMMENT = 9;	//发送评论
    public static final int REQUEST_COMMENT_LIST = 10; //读取评论列表
    public static final int REQUEST_MY_PRODUCT_LIST = 11;	//查看我的发布
    public static final int REQUEST_DELETE_PRODUCT = 12;	//删除我的发布
    public static final int REQUEST_GET_USER = 13;			//获取其它用户信息
    public static final int REQUEST_UPDATE_USER = 14;		//更新用户信息
    public static final int REQUEST_UPLOAD_VIDEO = 15;	//上传视频     
    public static final int REQUEST_VIDEO_LIST = 16;	//视频列表
    public static final int REQUEST_UPDATE_PRODUCT = 17;//编辑产品
    public static final int REQUEST_DELETE_IMAGE = 18;	//删除图片
    public static final int REQUEST_DELETE_VIDEO = 19;	//删除视频
    public static final int REQUEST_UPDATE_PRODUCT_VIDEO = 20;	//保存产品视频信息
    public static final int REQUEST_PRODUCT_STAT = 21; //获取产品状态
    public static final int REQUEST_SHOP_MAIN_SETTING = 22;	//首页商店设置
    public static final int REQUEST_CREATE_SHOP = 23;		//创建商店
    public static final int REQUEST_SHOP_ALBUM = 24;		//获取商店图片与视频
    public static final int REQUEST_UPLOAD_SHOP_ALBUM = 25;//上传商店相册
    /**
     * Separate from REQUEST_DELETE_IMAGE (18) despite the same label; this one sits in the shop
     * album group 24 to 26.
     */
    public static final int REQUEST_DELETE_SHOP_IMAGE=26;//删除图片
    public static final int REQUEST_SEND_FEEDBACK = 27;	//发送反馈
    public static final int REQUEST_UPLOAD_RELEASE = 28; //上传发布内容
    public static final int REQUEST_NEED_LIST = 29;
    public static final int REQUEST_SEND_MESSAGE	= 30;	//发送消息
    public static final int REQUEST_MESSAGE_LIST = 31;		//获取消息列表
    public static final int REQUEST_OTHER_LOGIN = 32;	//关联登陆
    public static final int REQUEST_ADD_NOTICE = 33;	//添加通知
    /**
     * Used by HomeFragment2.getInfoNum, whose reply is read as a JSON object with an int
     * noticeCount.
     */
    public static final int REQUEST_NOTICE_NUMBER = 34;	//通知数
    public static final int REQUEST_NOTICE_LIST =35;	//通知列表
    public static final int REQUEST_LIKE_COUNT = 36;	//赞数量
    public static final int REQUEST_UPDATE_LIKE = 37;	//更新赞
    public static final int REQUEST_DELETE_COMMENT = 38;	//删除评论
    public static final int REQUEST_SEARCH_PRODUCT = 39;//搜索产品
    public static final int REQUEST_GET_PRODUCT = 40;	//获取产品信息
    public static final int REQUEST_NEED_SEND_MESSAGE = 41;//需求发送消息
    public static final int REQUEST_GET_NEED_MESSAGE = 42;//获取需求消息
    public static final int REQUEST_UPDATE_FOLLOW = 43;//更新关注状态
    public static final int REQUEST_GET_FANS_COUNT = 44;//粉丝数量
    public static final int REQUEST_GET_FANS_LIST = 45;//粉丝列表
    /**
     * Shares its label with REQUEST_SEND_MESSAGE (30) but is a distinct code, so the two cannot be
     * swapped.
     */
    public static final int REQUEST_SEND_CHAT_MESSAGE = 46;//发送消息
    public static final int REQUEST_GET_CHAT_MESSAGE = 47;//获取消息
    public static final int REQUEST_GET_UNREAD_MESSAGE = 48;//获取未读消息
    public static final int REQUEST_SPECIAL_LIST = 49;//专题列表
    public static final int REQUEST_GET_SPECIAL_DATA = 50;//获取专题数据
    public static final int REQUEST_SPECIAL_STAT = 51;//获取专题统计状态
    public static final int REQUEST_SPECIAL_LIKE_COUNT = 52;//专题点赞数
    public static final int REQUEST_SPECIAL_UPDATE_LIKE = 53;//更新专题点赞
    public static final int REQUEST_APPLY_ARTIST = 54;//申请艺人
    public static final int REQUEST_APPLY_ARTIST_STATE = 55;//审核状态
    public static final int REQUEST_GET_RECEIVE_ADDRESS 		= 56;// 查询收货地址
	public static final int REQUEST_SAVE_RECIEVE_ADDRESS 		= 57;// 保存收货地址
    public static final int REQUEST_DELETE_RECIEVE_ADDRESS 	= 58;// 删除收货地址
    public static final int REQUEST_GET_DEFAULT_ADDRESS 	= 59;// 获取默认地址
    public static final int REQUEST_SUBMIT_ORDER 	        = 60;// 提交订单
    public static final int REQUEST_GET_ORDER_LIST 	        = 61;// 查询订单列表
    public static final int REQUEST_UPDATE_ORDER_STATUS 	= 62;// 更新订单状态
    public static final int REQUEST_UPDATE_SEND_GOODS 	    = 63;// 更新订单发货状态
    public static final int REQUEST_GET_SPECIAL 	        = 64;// 查询活动
    public static final int REQUEST_SEND_BID 	            = 65;// 发送竞标消息
    public static final int REQUEST_GET_BID_LIST 	        = 66;// 查询竞标列表
 
}
