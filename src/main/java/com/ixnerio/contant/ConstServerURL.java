/*
 * Holds relative endpoint paths with no host, to be joined to a server root; most begin with /api,
 * while the token and picture import paths sit at the root.
 */
package com.ixnerio.contant;

public class ConstServerURL {
	
	/**
	 * 第三方服务器地址
	 */
	public final static String GET_THIRD_SERVER_TOKEN_URL = "/get-token"; //获取第三方服务器图片上传凭证
	public final static String UPLOAD_PHOTO_URL = "/import-pic"; //上传图片
	/**
	 * Same path as UPLOAD_PHOTO_URL, so both names select one endpoint.
	 */
	public final static String SAVE_PIC_TO_SERVICE_URL = "/import-pic"; //将图片保存到后台

	/**
	 * Constants.BaseUrl already ends in /api, so these /api paths join to Constants.Base instead;
	 * for example, Base plus DEL_THEME_PHOTO_URL equals Constants.ServerURL.delthemepic.
	 */
	public final static String GET_KNOWLEDGE_LIST_ADDRESS_URL = "/api/knowledge/get/list-url"; //获取知识干货列表地址
	public final static String GET_KNOWLEDGE_DETAILS_ADDRESS_URL = "/api/knowledge/get/info-url"; //获取知识干货详情地址
	/**
	 * 成长日记相关URL
	 */
	public final static String GET_RECOMMEND_THEME_LIST_URL = "/api/subject/system-subject"; //获取系统主题列表
	public final static String GET_MY_THEME_LIST_URL = "/api/subject/my-subject"; //获取我的相关主题
	public final static String DELETE_THEME_URL = "/api/subject/del-subject"; //删除主题
	public final static String CREATE_MY_THEME_URL = "/api/subject/new-subject"; //创建主题
	public final static String EDIT_THEME_URL = "/api/subject/modify-subject"; //编辑修改主题
	public final static String GET_THEME_DETAILS_INFO_URL = "/api/subject/subject-detail"; //获取主题详情信息
	public final static String GET_THEME_DETAILS_PIC_LIST_URL = "/api/subject/subject-detail-pic"; //获取主题详情图片列表
	public final static String GET_THEME_DETAILS_SHARED_URL = "/api/subject/subject-detail-share"; //获取主题分享地址
	public final static String GET_THEME_CLASSIFY_LIST_URL = "/api/subject/subject-manage"; //获取主题分类列表
	/**
	 * Joined to Constants.Base, this gives the same address as
	 * Constants.ServerURL.ADD_UPLOAD_PHOTO_RECORD_URL.
	 */
	public final static String ADD_UPLOAD_PHOTO_RECORD_URL = "/api/grouthSet/new-operation-note"; //成长设置相关URL 	
	public final static String DEL_THEME_PHOTO_URL = "/api/subject/del-pic"; //删除某张图片
}
