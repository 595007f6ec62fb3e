/*
 * Holds app-wide settings: the server root chosen at class load, endpoint strings built from it,
 * storage folders, image and paging limits, request and status codes, and user-facing text. Base
 * comes from the ixnerio.server system property, or from one of two built-in roots picked by
 * Debug. BaseUrl appends /api, and the nested ServerURL interface joins these roots to endpoint
 * paths when it is first initialized. Static fields initialize in textual order, so each derived
 * value must stay below the fields it reads.
 */
package com.ixnerio.contant;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class Constants {
	

	public final static String isHaveStarted = "isHaveStarted";

	public static final String FLAG_LOCAL_INFO = "FLAG_LOCAL_INFO";

	public static final String isFirstStartKey = "isFirstStart";
	public static final String isFirstStart = "isFirstStart";

	/**
	 * A separate flag from Debug; only Debug picks the server root below, and initImgAccessUrl
	 * also reads it.
	 */
	public static final Boolean isDebug = false;

	/**
	 * As a boxed Boolean this is not a compile-time constant and is set during class
	 * initialization, so it must stay above Base, or Base would unbox null and class
	 * initialization would fail.
	 */
	public  static  final Boolean Debug = true;

	/**
	 * Uses the ixnerio.server system property when it is set; otherwise Debug chooses, and with
	 * Debug true the first literal wins. The property is read only once, when Constants is
	 * initialized.
	 */
	public static String Base= System.getProperty("ixnerio.server", Debug ? "http://203.0.113.1:8170" : "http://192.168.2.8:8080/lovebaby_user");

	/**
	 * Computed once from Base, so assigning Base later leaves this unchanged; placed above Base,
	 * it would read null and become the text null/api.
	 */
	public static String BaseUrl = Base + "/api";

	public static int COMMON_PAGESIZE = 11;

	/** Signature permission that the upload broadcasts are sent and received with, so they stay in the app. */
	public static final String UP_PHOTO_BROADCAST_PERMISSION = "com.ixnerio.permission.UP_PHOTO_BROADCAST";

	public static String CLIENT_ID = "";

	/**
	 * 默认文件目录
	 */
	public static String DEFAULT_PATH = (Environment
			.getExternalStorageDirectory()).getPath() + "" + "/LoveBaby";
	/**
	 * 默认语音路径
	 */
	public static final String MY_VOICE_PATH = DEFAULT_PATH + "/voice";

	/**
	 * Unlike MY_VOICE_PATH, this ends with a slash, so a file name can be appended directly; both
	 * are fixed from DEFAULT_PATH, which reads the external storage directory once at class load.
	 */
	public static final String CRASH_PATH = DEFAULT_PATH + "/crash/";

	// 相册缓存文件夹
	public static final String FILE_CACHE_PATH = "LoveBaby/cache/img";
	// 文件存放路径
	public static final String DOWNLOAD_IMAGE_PATH = "LoveBaby/download/img";
	// 我的模板文件夹
	public static final String DOWNLOAD_TEMPLATE_MAKE_IMAGE_PATH = "LoveBaby/download/img/我的设计图";
	/**
	 * Like the folder above it, these two nest under DOWNLOAD_IMAGE_PATH; all the LoveBaby/ folder
	 * strings are relative with no leading slash, unlike the absolute DEFAULT_PATH.
	 */
	public static final String DOWNLOAD_TEMPLATE_PACKAGE_IMAGE_PATH = "LoveBaby/download/img/我的模板包";
	public static final String DOWNLOAD_THEME_IMAGE_PATH = "LoveBaby/download/img/主题";
	
	/**
	 * Boxed Integers outside the small cached range, so compare them with equals or after unboxing
	 * rather than with == against another boxed value.
	 */
	public static final Integer MIN_IMAGE_SIZE = 10000000;
	public static final Integer MIN_IMAGE_SIZE_BIG = 1000000;
	
	/**
	 * Interface fields are implicitly public, static and final; none here is a compile-time
	 * constant, so all are computed from Base and BaseUrl when ServerURL is first initialized.
	 */
	public interface ServerURL {
		/***********************************
		 * 资源文件的地址
		 ***********************************/
		// 文件地址
		public static final String PIC_BOOK_UP = Base + "/batch/upload";
		
		// 文件地址
		static final String IMG_ACCESS_URL = initImgAccessUrl();

		/**
		 * A private static interface method, which needs Java 9 or later; it runs once to fill
		 * IMG_ACCESS_URL, and its result ends with a slash so an image name can be appended.
		 */
		private static String initImgAccessUrl() {
			String url = "http://img.test.example/app/images/";
			if (Debug) {	
				
			}
			return url;
		};

		
		/**
		 * Each BaseUrl entry resolves to Base, then /api, then its path; for example newaddr is
		 * Base followed by /api/addr/new-addr. Entries built on Base, such as PIC_BOOK_UP, skip
		 * /api.
		 */
		public static final String newaddr = BaseUrl + "/addr/new-addr";//地址创建

		public static final String addrlist = BaseUrl + "/addr/list";//地址列表
		
		public static final String defaddress = BaseUrl + "/addr/site-default";//获取默认地址

		public static final String editaddr = BaseUrl + "/addr/modify-addr";//地址修改

		public static final String deladdr = BaseUrl + "/addr/del-addr";//地址删除

		public static final String newtrade = BaseUrl + "/trade/new-trade";//新建订单

		public static final String studioaddr = BaseUrl + "/studio/address-list";//工作室地址列表

		/***********************************
		 * 支付接口
		 ***********************************/
		// 支付宝异步通知
		public static final String ALIPAY_NOTF = BaseUrl;
		// 微信
		public static final String WX_PAY = BaseUrl;
		// 支付宝
		public static final String ALI_PAY = BaseUrl + "/pay/alipay/requestsign";
		// 上传注册后的 token
		public static final String updpushToken = BaseUrl + "/user/update-push-token";
		/***********************************
		 * 知识干货
		 ***********************************/
		public static final String knowLedge = BaseUrl + "/knowledge/get/list-url";//获得知识干货列表
		/***********************************
		 * 妈咪宝贝
		 ***********************************/
		// 成员列表接口
		public static final String babylist = BaseUrl + "//baby/list";
		// 添加宝贝
		public static final String addbaby = BaseUrl +"/baby/new-baby";
		// 编辑
		public static final String babyedit = BaseUrl + "/baby/modify-baby";
		// 次重要设置接口
		public static final String babymajor = BaseUrl + "/baby/site-major";
		// 编辑头像
		public static final String editbabypic = BaseUrl +"/user/editPic";
		// 意见反馈
		public static final String feedback = BaseUrl +"/suggestion/new-suggestion";
		// 工作室列表
		public static final String studiolist = BaseUrl +"/studio/studio-list";

		/***********************************
		 * 发现接口
		 ***********************************/
		public static final String findlist = BaseUrl +"/system/list-find";

		/***********************************
		 * 产品接口
		 ***********************************/
		// 产品列表手机产品列表是区分工作室的
		public static final String entitylist = BaseUrl +"/product/product-list";

		/***********************************
		 * 模板选择接口
		 ***********************************/
		// 尺寸内容选择
		public static final String sizechoose = BaseUrl +"/template/size-choose";
		// 模板内容选择
		public static final String makechoose = BaseUrl +"/template/maker-choose";
		// 制作模板内容选择
		public static final String newchoose = BaseUrl +"/template/new-maker-choose";

		/***********************************
		 * 我的消息
		 ***********************************/
		// 我的消息列表
		public static final String messagelist = BaseUrl +"/message/system-message-list";
		// 我的消息详情
		public static final String messagedetail = BaseUrl +"/message/system-message-detail";

		/***********************************
		 * 模板相关API
		 ***********************************/
		// 获得模板列表
		public static final String templatelist = BaseUrl +"/template/maker-list";
		// 获得模板套餐列表
		public static final String paglist = BaseUrl +"/template/package-list";
		// 查看我的模版更换头像图片
		public static final String maketemdetail = BaseUrl +"/product/maked-detail";
		// 再制作
		public static final String makeagain = BaseUrl +"/template/new-maker-choose";
		// 获取模板照片列表
		public static final String templatepiclist = BaseUrl +"/template/template-list";
		// 获取模板全部照片
		public static final String templatepic = BaseUrl +"/template/template-all";
		// 删除模板照片
		public static final String delpic = BaseUrl +"/template/del-pic";
	

		/***********************************
		 * File Upload
		 ***********************************/
		public static final String upload = Base + "/ajaxfileupload/batch";
		/**
		 * Built on BaseUrl, so it lives under /api/subject, while upload just above is built on
		 * Base and has no /api segment.
		 */
		public static final String singleupload = BaseUrl + "/subject/fileUpload";

		
		/***********************************
		 * 订单相关API
		 ***********************************/
		// 获取订单信息
		public static final String orderinfo = BaseUrl +"/order/order-info";
		// 订单列表
		public static final String orderlist = BaseUrl +"/order/my-order-list";
		// 订单详情
		public static final String orderdetail = BaseUrl +"/order/order-detail";
		// 确认收货
		public static final String confirmorder = BaseUrl +"/order/confirm-order";
		// 取消订单
		public static final String cancelorder = BaseUrl +"/order/cancel-order";
		// 删除订单
		public static final String delorder = BaseUrl +"/order/del-order";
		// 已制作的历史产品
		public static final String makedhistory = BaseUrl +"/product/maked-history";
		
		/***********************************
		 * 用户URL
		 ***********************************/
		
		// 获得验证码
		public static final String usercode = BaseUrl +"/user/code";
		// 注册
		public static final String userreg = BaseUrl +"/user/register";
		// 登录
		public static final String login = BaseUrl +"/user/login";
		// 修改密码
		public static final String modifypass = BaseUrl +"/user/modify-password";
		/***********************************
		 * 消息URL
		 ***********************************/
		public static final String nofinishsum = BaseUrl +"/message/nofinish-sum";
		
		
		/***********************************
		 * grownup 日记本相关URL 
		 ***********************************/
		public static final String grownupdiary = BaseUrl + "/grouthSet/grouth-list";
		/**
		 * The calendar and note endpoints share the grouthSet prefix with the diary list, all
		 * resolving under Base plus /api/grouthSet.
		 */
		public static final String growcalendarmonth = BaseUrl + "/grouthSet/calendar-count";
		public static final String growcalendaryear = BaseUrl + "/grouthSet/year";
		public static final String uploadnote = BaseUrl + "/grouthSet/operation-note";
		public static final String uploadnotedetail = BaseUrl + "/grouthSet/operation-note-detail";
		public static final String growthdetail = BaseUrl + "/grouthSet/grouth-detail";
		public static final String grownupdiaryfront = BaseUrl + "/grouthSet/front-grouth-list";
		
		/***********************************
		 * 添加照片记录相关URL 
		 ***********************************/
		public static final String ADD_UPLOAD_PHOTO_RECORD_URL = BaseUrl + "/grouthSet/new-operation-note"; //添加上传照片的记录
		
		/***********************************
		 * 图片详情相关URL 
		 ***********************************/
		public static final String picdetail = BaseUrl + "/subject/pic-detail"; //图片详情
		public static final String piccommentlist = BaseUrl + "/subject/comment-list"; //图片评论列表
		public static final String textcommentsend = BaseUrl + "/subject/new-comment"; //文本评论
		/**
		 * Unlike its neighbours, this path sits directly under /api rather than /api/subject.
		 */
		public static final String voicecommentsend = BaseUrl + "/voice-comment"; //语音评论
		public static final String picrelatedknowledge = BaseUrl + "/subject/knowledge-list"; //图片相关的知识干货列表
		public static final String picrelatedthemelist = BaseUrl + "/subject/pic-subject-list"; //图片相关的主题列表
		public static final String delpicrelatedthemelist = BaseUrl + "/subject/del-pic-subject"; //删除图片相关的主题列表
		public static final String searchthemelist = BaseUrl + "/subject/search-subject"; //搜索主题或模糊搜索成长日记主题
		public static final String addpicrelatedtheme = BaseUrl + "/subject/add-pic-subject"; //添加图片相对应的主题
		/**
		 * Same address as Base joined with ConstServerURL.DEL_THEME_PHOTO_URL, so the two must
		 * change together.
		 */
		public static final String delthemepic = BaseUrl + "/subject/del-pic"; //删除主题某张图片
		public static final String delgrowthpic = BaseUrl + "/grouthSet/del-pic-byTime"; //删除日记某张图片
		public static final String delgrowthrecordpic = BaseUrl + "/grouthSet/del-pic-byId"; //删除日记某条记录
		public static final String getpicdetailshareurl = BaseUrl + "/subject/pic-share"; //获取图片详情分享地址
		/**
		 * Likewise equals Base joined with ConstServerURL.GET_KNOWLEDGE_DETAILS_ADDRESS_URL, as
		 * knowLedge matches GET_KNOWLEDGE_LIST_ADDRESS_URL.
		 */
		public static final String getknowledgeurl = BaseUrl + "/knowledge/get/info-url"; //获取知识干货详情地址
		public static final String getgrowsetshareurl = BaseUrl + "/grouthSet/pic-share"; //获取成长日记分享地址
		
		/***********************************
		 * 模板相关URL 
		 ***********************************/
		
		public static final String saveTeaplatePic = BaseUrl + "/template/new-maker";

		/***********************************
		 * 工作室相关URL
		 ***********************************/
				
		public static final String templateDetail = BaseUrl + "/template/template-detail";
		
		public static final String cityList = BaseUrl + "/studio/city-list";
		
		/**
		 * Sits under /api/order, apart from newtrade under /api/trade.
		 */
		public static final String submitOrder = BaseUrl + "/order/new-order";

		/***********************************
		 * 工作室消息URL
		 ***********************************/
		/**消息列表**/
		public static final String studioMessage = BaseUrl + "/message/studio-message-list";

		/**消息详情**/
		public static final String studioMessageDetail = BaseUrl + "/message/studio-message-detail";

	}

	/**
	 * 默认列数
	 */
	public static final int COLUMN_COUNT = 2;

	/**
	 * 导入图片上传数量限制
	 */
	public static final int IMPORT_PIC_MAX_NUM = 30;

	/**
	 * 期望的图片大小，低于压缩的比例
	 */
	public static final int MAX_WIDTH = 640;

	/**
	 * Paired with MAX_WIDTH, giving bounds of 640 by 1000.
	 */
	public static final int MAX_HEIGHT = 1000;
	/**
	 * 取货方式
	 */

	public static final List<String> CHOOSE_TYPE() {
		// A fresh list is built on every call, so a caller may change its copy without affecting
		// others; index 0 is studio pickup and index 1 home delivery.
		List<String> courierlist = new ArrayList<String>();
		courierlist.add("影楼自取");
		courierlist.add("送货上门");
		return courierlist;

	}

	/**
	 * Upload record origins: 0 system theme, 1 own theme, 2 growth diary.
	 */
	public static class CreateUploadRecordType {
		public static final int GROWNTH_UPLOAD = 2;
		public static final int MY_THEME_UPLOAD = 1;
		public static final int SYSTEM_THEME_UPLOAD = 0;
	}

	/**
	 * Payment subject kinds: 0 physical product, 1 template.
	 */
	public static class PayMent {

		public static final int ENTITY_PRODUCT = 0;
		public static final int TEMPLATE = 1;

	}

	// 默认语音结尾
	public static final String DEFAULT_VOICE_ENDSUFFIX = ".amr";

	/**
	 * HandlerWhat
	 */
	public static final int HANDLER_WHAT = 1;

	/**
	 * startActivityForResult
	 */
	public static final int TAKE_PHOTO = 1;

	/**
	 * TAKE_PHOTO shares the value 1 with HANDLER_WHAT, so request codes and handler codes must not
	 * be mixed in one switch.
	 */
	public static final int IMAGE_SELECT = 2;

	// 默认返回数据量
	public static final int DEFAULT_PAGE_SIZE = 20;

	/**
	 * Source page markers; theme is 0.
	 */
	public static class FromPage {
		public static final int theme = 0;
	}
	/***********************************
	 * 照片缩略图上传参数设定
	 ***********************************/
	/**
	 * 图片每次加载数量
	 */
	public static final int PICTURE_COUNT_PER_LOAD = 30;
	/**
	 * At PICTURE_COUNT_PER_LOAD of 30, reaching this total of 10000 takes 334 loads, the last
	 * holding 10.
	 */
	public static final int PICTURE_TOTAL_COUNT = 10000;
	/**
	 * 界面延迟显示
	 */
	public static final int MESSAGE_DELAY = 200;
	/**
	 * 图片上传上的参数设定
	 */
	public static final String SMALL_PICTURE_SETTING = "?imageView2/1/w/100/h/100"; //小图
	/**
	 * Query suffixes appended to an image address to ask for a resized copy; each starts with ?,
	 * so it must go on an address that has no query yet.
	 */
	public static final String PICTURE_MANAGER_SETTING = "?imageView2/1/w/200/h/200"; //中图
	public static final String WATER_FALL_IMAGE_SETTING = "?imageView2/2/w/200"; //瀑布流图
	public static final String BIG_PICTURE_SETTING = "?imageView2/2/w/500/q/75/format/jpg"; //大图
	/**
	 * Uses an @ suffix instead of a ? query, so it attaches differently from the settings above.
	 */
	public static final String HEAD_PARAM = "@300w_300h_1e_1c_75Q.jpg"; //头像图
	
	public static final int LEAVE_MESSAGE_VOICE_LEN = 61; //留言
	
	/**
	 * Leave-message kinds: 0 text, 1 voice.
	 */
	public static final int LEAVE_MESSAGE_TYPE_TEXT = 0; //留言文本类型
	public static final int LEAVE_MESSAGE_TYPE_VOICE = 1; //留言语音类型

	/**
	 * This pair reports failure as 100, while the SUCCESS_CODE group below uses 10000; both use 0
	 * for success.
	 */
	public static final int SERVER_RETURN_SUCCESS  = 0; //服务器返回代码成功
	public static final int SERVER_RETURN_FAILED  = 100; //服务器返回代码失败
	
	/**
	 * Key names for a request's status code and status message.
	 */
	public final static String STATUS_CODE = "STATUS_CODE"; //服务器请求返回代码
	public final static String STATUS_MSG = "STATUS_MSG"; //服务器请求返回消息
	/**
	 * The key text is isTofreshData, unlike the field name, so readers and writers must both use
	 * this constant.
	 */
	public static final String isToRfreshData = "isTofreshData";
	/**
	 * 0 means success, as in SERVER_RETURN_SUCCESS; 10000, 1000 and 11 are distinct failure kinds
	 * to check separately.
	 */
	public final static int SUCCESS_CODE = 0;//请求成功 返回代码
	public final static int FAILED_CODE = 10000;//请求失败 返回代码
	public final static int VALIDATE_FAILED = 1000;//验证失败 返回代码
	public final static int SERVER_CONFIRM_ERROR = 11;//服务器错误
	
	/**
	 * Here success is 1 and failure 0, the reverse of SUCCESS_CODE, so results of saving to the
	 * growth diary need these constants.
	 */
	public final static int SAVE_PIC_SUCCESS = 1; // 保存图片到成长日记成功
	public final static int SAVE_PIC_FAILURE = 0; // 保存图片到成长日记失败
	
	public static final int ERROR_STATUS_UP_FAIL = 0; //上传图片服务器端返回操作失败状态
	public static final int ERROR_STATUS_HAVE_UP = 0; //图片已上传返回的服务器状态

	/**
	 * User-facing texts for a failed network connection and a failed fetch that asks the user to
	 * retry.
	 */
	public static final String noNetwork = "网络连接失败，请检查网络！";
	public static final String tryAgain = "获取失败，请重新尝试！";

	
	
	
}
