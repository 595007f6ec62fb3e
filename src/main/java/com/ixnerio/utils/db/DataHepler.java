/*
 * Sends the app's HTTP POST requests and system DownloadManager downloads, and reports each result
 * to a caller's Handler through sendBackInfoToUI, tagged with a ConstMessage flag. Each public
 * request method pairs a flag with a URL, usually built from BASE_URL. Chains of
 * doHttpPostInBackground overloads fill in defaults and end in one of two workers that send code 0
 * on success and 10000 on failure. File uploads run on a cached thread and parse the JSON reply
 * themselves. downLoadFile first clears MyApplication's shared mDownloadImgInfos list and then
 * refills it, and it also fetches the DownloadManager, so cancelling and progress queries do
 * nothing until it has run once.
 */
package com.ixnerio.utils.db;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnerio.contant.ConstMessage;
import com.ixnerio.MyApplication;
import com.ixnerio.base.BaseDataHepler;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.HttpUtil;
import com.ixnerio.network.MyJsonHttpResponseHandler;
import com.ixnerio.pojo.DownloadImgInfo;
import com.ixnerio.utils.CommonToast;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.FileTools;
import com.ixnerio.utils.LogUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHepler extends BaseDataHepler {
	/**
	 * Relative paths are appended to this with no separator, so every path passed to
	 * getAbsoluteUrl starts with "/".
	 */
	private static final String BASE_URL = Constants.Base;
	private Context mContext = null;
	private DownloadManager mDownloadManager = null;

	public DataHepler() {
		// Holds the application context, which this class uses for network checks, toasts and the
		// download service.
		mContext = MyApplication.getInstance().getApplicationContext();
	}

	// =======================我的主题start================
	// 获取我的主题列表
	public void getMyThemeList(Handler handler,
			Map<String, Object> paramRequest) {
		// The four-argument overload turns on the common parameters (isAddHead true) and passes no
		// Serializable, so the handler gets only the flag and the reply.
		doHttpPostInBackground(handler, ConstMessage.GET_MY_THEME_LIST_MSG,
				getAbsoluteUrl("/api/subject/my-subject"), paramRequest);
	}

	// 获取推荐主题列表
	public void getRecommendThemeList(Handler handler,
			Map<String, Object> paramRequest) {
		doHttpPostInBackground(handler,
				ConstMessage.GET_RECOMMEND_THEME_LIST_MSG,
				getAbsoluteUrl("/api/subject/system-subject"), paramRequest);
	}

	// 创建新主题
	public void createMyTheme(Handler handler, Map<String, Object> paramRequest) {
		doHttpPostInBackground(handler, ConstMessage.CREATE_MY_THEME_MSG,
				getAbsoluteUrl("/api/subject/new-subject"), paramRequest);
	}

	// 编辑主题
	public void editTheme(Handler handler, Map<String, Object> paramRequest) {
		doHttpPostInBackground(handler, ConstMessage.EDIT_THEME_MSG,
				getAbsoluteUrl("/api/subject/modify-subject"), paramRequest);
	}

	// 主题详情
	public void getThemeDetailsInfo(Handler handler,
			Map<String, Object> paramRequest) {
		doHttpPostInBackground(handler,
				ConstMessage.GET_THEME_DETAILS_INFO_MSG,
				getAbsoluteUrl("/api/subject/subject-detail"), paramRequest);
	}

	// 获取主题详情图片列表
	public void getThemeDetailsPicList(Handler handler,
			Map<String, Object> paramRequest) {
		doHttpPostInBackground(handler,
				ConstMessage.GET_THEME_DETAILS_PIC_LIST_MSG,
				getAbsoluteUrl("/api/subject/subject-detail-pic"), paramRequest);
	}

	// 删除主题
	public void deleteTheme(Handler handler, Map<String, Object> paramRequest) {
		doHttpPostInBackground(handler, ConstMessage.DELETE_THEME_MSG,
				getAbsoluteUrl("/api/subject/del-subject"), paramRequest);
	}

	// 主题分类
	public void getThemeClassifyList(Handler handler,
			Map<String, Object> paramRequest) {
		doHttpPostInBackground(handler,
				ConstMessage.GET_THEME_CLASSIFY_LIST_MSG,
				getAbsoluteUrl("/api/subject/subject-manage"), paramRequest);
	}

	// 上传图片时，添加记录
	public void addUploadPhotoRecord(Handler handler,
			Map<String, Object> paramMap) {
		doHttpPostInBackground(
				handler,
				ConstMessage.ADD_UPLOAD_PHOTO_RECORD_MSG,
				getAbsoluteUrl("/api/grouthSet/new-operation-note"),
				paramMap);
	}

	// 上传图片(主题)
	public void uploadPhoto(Handler handler, RequestParams paramRequest,
			Serializable upPhotoInfo) {
		// The RequestParams worker runs with isAddHead false, so no common parameters are added
		// and there is no network check before posting.
		doHttpPostInBackground(handler, ConstMessage.UPLOAD_PHOTO_MSG,
				getAbsoluteUrl("/import-pic"), paramRequest, false, false,
				upPhotoInfo);
	}
	
	// 上传图片
	public void uploadPhoto(Handler handler, String filePath, Map<String, Object> paramRequest,
			Serializable upPhotoInfo) {
		// The Serializable comes back with the result, so the caller can tell which photo a reply
		// belongs to.
		doHttpPostFileInBackground(handler, ConstMessage.UPLOAD_PHOTO_MSG,
				getAbsoluteUrl("/import-pic"), filePath, paramRequest, upPhotoInfo);
	}

	// 删除主题内的照片
	public void delThemePhoto(Handler handler, Map<String, Object> paramRequest) {
		doHttpPostInBackground(handler, ConstMessage.DEL_THEME_PHOTO_MSG,
				getAbsoluteUrl("/api/subject/del-pic"), paramRequest);
	}

	// 删除模板内的照片
	public void delTemplatePhoto(Handler handler,
			Map<String, Object> paramRequest) {
		// Uses a complete URL from Constants.ServerURL instead of prefixing BASE_URL.
		doHttpPostInBackground(handler, ConstMessage.DEL_TEMPLATE_PHOTO_MSG,
				Constants.ServerURL.delpic, paramRequest);
	}

	// 获取分享链接请求
	public void getThemeSharedUrl(Handler handler,
			Map<String, Object> paramRequest) {
		// isAddHead false: the map is posted without the common parameters.
		doHttpPostInBackground(handler,
				ConstMessage.GET_THEME_DETAILS_SHARED_MSG,
				getAbsoluteUrl("/api/subject/subject-detail-share"),
				paramRequest, false, null);
	}

	// =======================我的主题end================
	// ========== 获取知识集合列表url和详情url ==============
	public void getKnowledgeListUrl(Handler handler) {
		// No caller parameters; an empty map is created and posted without the common parameters.
		doHttpPostInBackground(handler, ConstMessage.GET_KNOWLEDGE_LIST_ADDRESS_MSG,
				getAbsoluteUrl("/api/knowledge/get/list-url"), false);
	}

	public void getKnowledgeDetailsUrl(Handler handler) {
		doHttpPostInBackground(handler, ConstMessage.GET_KNOWLEDGE_DETAILS_ADDRESS_MSG,
				getAbsoluteUrl("/api/knowledge/get/info-url"), false);
	}

	// ========================= 私有方法 =============================
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}

	private void doHttpPostInBackground(final Handler handler, final int flag,
			final String url) {
		// A new mutable map is made, so addCommParam has something to add entries to.
		Map<String, Object> paramRequest = new HashMap<String, Object>();
		doHttpPostInBackground(handler, flag, url, paramRequest);
	}

	private void doHttpPostInBackground(final Handler handler, final int flag,
			final String url, boolean isAddHead) {
		Map<String, Object> paramRequest = new HashMap<String, Object>();
		doHttpPostInBackground(handler, flag, url, paramRequest, isAddHead);
	}

	private void doHttpPostInBackground(final Handler handler, final int flag,
			final String url, final Map<String, Object> paramRequest) {
		// Defaults: chinese false, isAddHead true, no Serializable.
		doHttpPostInBackground(handler, flag, url, paramRequest, false, true,
				null);
	}

	private void doHttpPostInBackground(final Handler handler, final int flag,
			final String url, final Map<String, Object> paramRequest,
			boolean isAddHead) {
		doHttpPostInBackground(handler, flag, url, paramRequest, false,
				isAddHead, null);
	}

	private void doHttpPostInBackground(final Handler handler, final int flag,
			final String url, final Map<String, Object> paramRequest,
			Serializable serializableInfo) {
		doHttpPostInBackground(handler, flag, url, paramRequest, false, true,
				serializableInfo);
	}

	private void doHttpPostInBackground(final Handler handler, final int flag,
			final String url, final Map<String, Object> paramRequest,
			boolean isAddHead, Serializable serializableInfo) {
		doHttpPostInBackground(handler, flag, url, paramRequest, false,
				isAddHead, serializableInfo);
	}

	/**
	 * Main worker: a network failure or a server failure reaches the handler as code 10000 with a
	 * message, and success reaches it as code 0 with the parsed JSON.
	 */
	private void doHttpPostInBackground(final Handler handler, final int flag,
			final String url, final Map<String, Object> paramRequest,
			final boolean chinese, boolean isAddHead,
			final Serializable serializableInfo) {

		// If the device is offline, the error goes straight back to the handler and no request is
		// made.
		if (!CommonTools.isNetworkOk(mContext)) {
			this.sendBackInfoToUI(handler, 10000,
					"网络连接失败，请检查网络", flag, null, serializableInfo);
			return;
		}
		// If addCommParam fails, the method only logs and returns, so the handler gets no message
		// for this flag.
		if (isAddHead
				&& !this.addCommParam(paramRequest)) {
			LogUtils.e(flag + ":addHead>error!");
			return;
		}
		HttpUtil.post(url, paramRequest, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject paramData) {
				super.onSuccess(paramData);
				LogUtils.i("DataHepler--doHttpPostInBackground--onSuccess---" +
						"flag--->" + flag + ";url:" + url + ";paramRequest:"
						+ paramRequest.toString() + ";paramData:" + paramData);
				// The JSONObject is passed on unchanged; callers read the server fields from it.
				sendBackInfoToUI(handler, 0, paramData, flag, serializableInfo);
			}

			@Override
			public void onFailed(int paramFailCode, String paramFailMessage) {
				super.onFailed(paramFailCode, paramFailMessage);
				LogUtils.i("DataHepler--doHttpPostInBackground--onFailed---" +
						"flag--->" + flag + ";url:" + url + ";paramRequest:"
						+ paramRequest.toString() + ";paramFailCode:" +
								paramFailCode + ";paramFailMessage:" + paramFailMessage);
				// The failure text becomes the payload and the Bundle is null; the numeric
				// paramFailCode is only logged.
				sendBackInfoToUI(handler,
						10000, paramFailMessage,
						flag, null, serializableInfo);
			}
		});
	}

	private void doHttpPostInBackground(final Handler handler, final int flag,
			final String url, final RequestParams paramRequest,
			final boolean chinese, boolean isAddHead,
			final Serializable serializableInfo) {

		// Same response handling as the Map worker, but it uses the RequestParams overload of
		// addCommParam.
		if (isAddHead
				&& !this.addCommParam(paramRequest)) {
			LogUtils.e(flag + ":addHead>error!");
			return;
		}
		HttpUtil.post(url, paramRequest, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject paramData) {
				super.onSuccess(paramData);
				LogUtils.i("DataHepler--doHttpPostInBackground--onSuccess---" +
						"flag--->" + flag + ";url:" + url + ";paramRequest:"
						+ paramRequest.toString() + ";paramData:" + paramData);
				sendBackInfoToUI(handler, 0, paramData, flag, serializableInfo);
			}

			@Override
			public void onFailed(int paramFailCode, String paramFailMessage) {
				super.onFailed(paramFailCode, paramFailMessage);
				LogUtils.i("DataHepler--doHttpPostInBackground--onFailed---" +
						"flag--->" + flag + ";url:" + url + ";paramRequest:"
						+ paramRequest.toString() + ";paramFailCode:" +
								paramFailCode + ";paramFailMessage:" + paramFailMessage);
				sendBackInfoToUI(handler,
						10000, paramFailMessage,
						flag, null, serializableInfo);
			}
		});
	}

	private void doHttpPostFileInBackground(final Handler handler,
			final int flag, final String url, final String filePath,
			final Map<String, Object> paramRequest, Serializable serializableInfo) {
		// Offline is reported with an empty message, unlike the JSON worker, which sends readable
		// text.
		if (!CommonTools.isNetworkOk(mContext)) {
			this.sendBackInfoToUI(handler, 10000,
					"", flag, null, serializableInfo);
		} else {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					String result = null;
					// Here the common parameters are always added; if that fails, the thread ends
					// without telling the handler.
					if (!addCommParam(paramRequest)) {
						LogUtils.e(flag + ":addHead>error!");
						return;
					}
					// doPostFile returns the raw reply body, which is why this call runs inside
					// the Runnable and not on the caller's thread.
					result = HttpUtil.doPostFile(url, filePath, paramRequest);
					LogUtils.i("DataHepler--doHttpPostFileInBackground---url--->;url:" + url
							+ ";paramRequest:" + paramRequest.toString() + ";filePath:" + filePath
							+ ";httpResult:" + result);
					// A null or empty reply counts as failure: code 10000 with an empty message.
					if (!TextUtils.isEmpty(result)) {
						final JSONObject jsonObject;
						try {
							// Malformed JSON is caught, so a bad reply becomes a 10000 failure
							// instead of killing the thread.
							jsonObject = JSON.parseObject(result);
						} catch (RuntimeException e) {
							LogUtils.e(flag + ":parse>error!");
							sendBackInfoToUI(handler,
									10000, "", flag,
									null, serializableInfo);
							return;
						}
						// getBooleanValue gives false when the key is missing, so a reply without
						// "validate" takes the toast branch.
						boolean success = jsonObject.getBooleanValue("success");
						boolean validation = jsonObject
								.getBooleanValue("validate");

						if (validation) {
							if(success){
								sendBackInfoToUI(handler, 0, "", flag, null, serializableInfo);
							}else{
								// The server's state code goes into the Bundle under "state", so
								// the handler can tell failure causes apart. getLongValue gives 0
								// when the key is missing.
								long state = jsonObject.getLongValue("state");
								String erroInfo = jsonObject.getString("info");
								Bundle bundle = new Bundle();
								bundle.putLong("state", state);
								sendBackInfoToUI(handler, 10000, erroInfo, flag, bundle, serializableInfo);
							}
						} else {
							// When validation fails, the user only sees a toast; no message is
							// sent to the handler.
							CommonToast.showToast(mContext, "信息错误");
						}
					} else {
						sendBackInfoToUI(handler,
								10000, "", flag,
								null, serializableInfo);
					}
				}
			};
			// The upload and its result handling run on a cached thread; this method returns at
			// once.
			CommonTools.openCachedThread(runnable);
		}
	}

	/**
	 * Queues one download per URL into savepath and returns their ids in URL order. If the
	 * directory is null or missing, or the device is offline, the handler gets code 10000 and the
	 * list comes back empty. Example: for three URLs where the second yields an empty name, two
	 * ids are returned and two DownloadImgInfo entries are recorded.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public List<Long> downLoadFile(Handler handler, List<String> urlList,
			String savepath, String fileName, int flag) {
		List<Long> downloadIdList = new ArrayList<Long>();
		File dir = FileTools.getDirFile(savepath);
		if (dir != null) {
			if (!dir.exists()) {
				this.sendBackInfoToUI(handler, 10000,
						"路径错误", flag, null, null);
			} else if (!CommonTools.isNetworkOk(mContext)) {
				this.sendBackInfoToUI(handler, 10000,
						"网络连接错误", flag, null, null);
			} else {
				if (mDownloadManager == null) {
					// Fetched once here and reused; the cancel and query methods rely on it being
					// set.
					mDownloadManager = (DownloadManager) mContext
							.getSystemService(Context.DOWNLOAD_SERVICE);
				}
				// The shared list is cleared first, so after this call it describes only this
				// batch.
				MyApplication.getInstance().mDownloadImgInfos.clear();
				for (int i = 0; i < urlList.size(); i++) {
					String url = urlList.get(i);
					Uri uri = Uri.parse(url);
					DownloadManager.Request request = new DownloadManager.Request(
							uri);
					// 下载时不显示通知
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
					// Download requests are not allowed while the device is roaming.
					request.setAllowedOverRoaming(false);
					// 不在系统下载界面中显示
					request.setVisibleInDownloadsUi(false);
					// The file name comes from the URL; when it is empty, the URL is skipped with
					// only a log, and no id or info entry is added for it.
					String tempName = CommonTools.getNameByPath(url);
					if (CommonTools.isStringNull(tempName)) {
						LogUtils.e("fileName is null");
					}else{
						LogUtils.i("DataHepler-----downLoadFile------------>" + tempName
								+ ";savePath:" + savepath + ";url:" + url);
						request.setDestinationUri(Uri.fromFile(new File(dir,
								tempName)));
						// The MIME type is always set to JPEG, whatever the URL points to.
						String type = "image/jpeg";
						request.setMimeType(type);
						// The id that enqueue returns is the key for cancelDownLoadFile and
						// getBytesAndStatus.
						long downloadId = mDownloadManager.enqueue(request);
						// This path comes from dir, not from DownloadManager; the request's
						// destination above names the same file.
						String absSavePath = dir.getPath()
								+ File.separator + tempName;
						DownloadImgInfo downloadImgInfo = new DownloadImgInfo();
						downloadImgInfo.setDownloadId(String
								.valueOf(downloadId));
						downloadImgInfo.setSavePath(absSavePath);
						downloadImgInfo.setUrl(url);
						// The status is set to true when the request is queued, not when the file
						// finishes.
						downloadImgInfo.setDownLoadStatus(true);
						MyApplication.getInstance().mDownloadImgInfos
								.add(downloadImgInfo);
						downloadIdList.add(downloadId);
					}

				}
			}
		} else {
			this.sendBackInfoToUI(handler, 10000,
					"路径错误", flag, null, null);
		}
		return downloadIdList;
	}

	/**
	 * Does nothing if this instance has never started a download, because the manager is still
	 * null.
	 */
	public void cancelDownLoadFile(Long downloadId) {
		if (mDownloadManager != null) {
			mDownloadManager.remove(downloadId);
		}
	}

	public int[] getBytesAndStatus(long downloadId) {
		// Layout: bytes downloaded so far, total bytes, status. The defaults -1, -1, 0 stay when
		// there is no manager or no row for the id.
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		if (mDownloadManager != null) {
			DownloadManager.Query query = new DownloadManager.Query()
					.setFilterById(downloadId);
			Cursor c = null;
			try {
				c = mDownloadManager.query(query);
				// The id filter matches at most one download, so only the first row is read.
				if (c != null && c.moveToFirst()) {
					bytesAndStatus[0] = c.getInt(c
							.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					bytesAndStatus[1] = c.getInt(c
							.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					bytesAndStatus[2] = c.getInt(c
							.getColumnIndex(DownloadManager.COLUMN_STATUS));
					LogUtils.i(
							"DataHepler-----getBytesAndStatus---downloadId---->"
									+ downloadId + ";Status:"
									+ bytesAndStatus[2]);
				}
			} finally {
				// The cursor is closed in finally, so it is released even if a column lookup
				// throws.
				if (c != null) {
					c.close();
				}
			}
		}
		return bytesAndStatus;
	}

}
