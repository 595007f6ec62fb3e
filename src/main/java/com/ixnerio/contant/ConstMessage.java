/*
 * Defines integer message codes and broadcast action strings shared by the knowledge, theme and
 * photo upload features, grouped by number range: 100s for local pictures and knowledge addresses,
 * 300s for theme requests, 400s for upload steps, and 500s for activity request and result codes.
 * Every int here has a distinct value, so one handler or result callback can switch over any of
 * them without collisions. The strings at the end are broadcast actions that senders and receivers
 * must match exactly.
 */
package com.ixnerio.contant;

public class ConstMessage {

	public final static int GET_KNOWLEDGE_LIST_ADDRESS_MSG= 101;  //获取知识干货列表地址成功
	public final static int GET_KNOWLEDGE_DETAILS_ADDRESS_MSG= 102;  //获取知识干货详情地址成功
	public final static int SCANN_LOCAL_PIC_BACK = 100; // 本地图片加载返回
	public final static int UPLOAD_PICTURE_PROGRESS_MSG = 402; //上传图片进度消息
	public final static int UP_PHOTO_TO_QINGNIU_MSG = 401; //上传图片到七牛消息
	public final static int ADD_UP_PHOTO_INFO_MSG = 403; //添加图片信息消息
	public final static int UP_PHOTO_SUCCESS_MSG = 404; //上传图片成功消息
	public final static int UP_PHOTO_FAIL_MSG = 405; //上传图片失败消息
	public final static int GET_THIRD_SERVER_TOKEN_MSG = 406; //获取第三方服务器上传凭证消息
	public final static int SAVE_PIC_TO_GROW_UP_MSG = 407; //保存图片到成长日记消息
	public final static int UPLOAD_PHOTO_MSG = 408; //上传图片消息
	public final static int ADD_UPLOAD_PHOTO_RECORD_MSG = 409; //添加上传照片记录信息消息
	public final static int ADD_UP_PHOTO_INFO_FINISH_MSG = 410; //添加图片信息完成消息
	public final static int UPLOAD_AND_INSERT_GROUP_PHOTO_TO_DATABASE_FINISH_MSG = 411; //上传并插入数据库完成消息
	public final static int INSERT_GROUP_PHOTO_TO_DATABASE_FINISH_MSG = 412; //插入数据库完成消息
	public final static int DELETE_UP_PHOTO_INFO_FROM_DATABASE_FINISH_MSG = 413; //删除上传图片信息完成消息
	public final static int TO_UP_PHOTO = 414; //去上传图片
	public final static int DEL_THEME_PHOTO_MSG = 415; //删除主题下的某张图片
	public final static int DOWN_PIC_LIST_MSG = 416; //下载图片列表
	public final static int DEL_TEMPLATE_PHOTO_MSG = 417; //删除模板下的某张图片
	
	/**
	 * Request codes 501 to 504 go with activity launches, and 505 is the result code that signals
	 * data should be refreshed; they sit in their own range, apart from the message codes.
	 */
	public final static int REQUEST_CODE_PREVIEW_PHOTO = 501; //预览图片request code
	public final static int REQUEST_CODE_PIC_DETAIL = 502; //图片详情request code
	public final static int REQUEST_CODE_EDIT_THEME = 503; //编辑主题request code
	public final static int REQUEST_CODE_THEME_DETAILS = 504; //主题详情返回编辑code
	public final static int RESULT_CODE_REFRESH_DATA = 505; //返回请求刷新数据结果code
	public final static int GET_RECOMMEND_THEME_LIST_MSG = 300; //获取推荐主题列表
	public final static int GET_MY_THEME_LIST_MSG = 301; //获取我的主题列表
	public final static int CREATE_MY_THEME_MSG = 302; //创建主题
	public final static int EDIT_THEME_MSG = 303; //修改主题信息
	public final static int GET_THEME_DETAILS_INFO_MSG = 304; //获取主题详情信息
	public final static int GET_THEME_DETAILS_PIC_LIST_MSG = 305; //获取主题详情图片列表
	public final static int DELETE_THEME_MSG = 306; //删除主题
	public final static int GET_THEME_CLASSIFY_LIST_MSG = 307; //获取主题分类
	public final static int GET_THEME_DETAILS_SHARED_MSG = 308; //获取主题分享地址
	
	/**
	 * 广播 Action
	 */
	public final static String UP_PHOTO_SUCCESS_ACTION = "UP_PHOTO_SUCCESS_ACTION"; //上传图片成功
	public final static String UP_PHOTO_FAIL_ACTION = "UP_PHOTO_FAIL_ACTION"; //上传图片失败
	public final static String ADD_UP_PHOTO_INFO_ACTION = "ADD_UP_PHOTO_INFO_ACTION"; //添加图片信息 
	/**
	 * The value is ADD_UP_PHOTO_INFO_ACTION_FINISH, which differs from the field name, so filters
	 * must be registered with this constant rather than a typed-out string.
	 */
	public final static String ADD_UP_PHOTO_INFO_FINISH_ACTION = "ADD_UP_PHOTO_INFO_ACTION_FINISH";

}
