/*
 * Helper that adds the logged-in user's id and token to request parameters and hands results to a
 * UI Handler as a Message carrying a Bundle. The user is read once in the constructor, so an
 * instance keeps whatever login it saw when it was created. getPicKey builds an upload file name
 * from the user id and the current time.
 */
package com.ixnerio.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.MyApplication;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.utils.FileTools;
import com.ixnerio.utils.LogUtils;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.Map;

/**
 * 此类的接口均线程安全
 */
public class BaseDataHepler {
	private Context mContext = null;
	private UserInfo mUserInfo;

	public BaseDataHepler() {
		mContext = MyApplication.getInstance().getApplicationContext();
		mUserInfo = MyApplication.getInstance().readLoginUser();
	}

	/**
	 * 为Map类型入参追加通用参数信息
	 */
	public synchronized boolean addCommParam(Map<String, Object> paramRequest) {
		boolean retStatus = false;
        try {
			if (mUserInfo != null) {
				paramRequest.put("userId", mUserInfo.getId());
				paramRequest.put("token", mUserInfo.getToken());
				retStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStatus;

	}

	/**
	 * 为RequestParams类型入参追加通用参数信息
	 */
	public synchronized boolean addCommParam(RequestParams paramRequest) {
		boolean retStatus = false;
        try {
            if (mUserInfo != null) {
				paramRequest.put("userId", mUserInfo.getId());
				paramRequest.put("token",mUserInfo.getToken());
                retStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStatus;

	}

	/**
	 * 将处理结果返回给UI线程
	 **/
	public synchronized void sendBackInfoToUI(Handler handler, int ststusCode, JSONObject paramData, int flag, Serializable serializableInfo) {
		if (handler != null) {
			Message message = handler.obtainMessage(flag);
			Bundle bundle = new Bundle();
			bundle.putInt("STATUS_CODE", ststusCode);
			bundle.putString("result", paramData.toJSONString());
			if (serializableInfo != null) {
				// 这个字段用于需要带其他数据信息给UI线程时使用
				bundle.putSerializable("FLAG_LOCAL_INFO", serializableInfo);
			}
			message.setData(bundle);
			message.what = flag;
			handler.sendMessage(message);
		} else {
			LogUtils.e("数据获取失败");
		}
	}

	/**
	 * A bundle passed in by the caller is filled in place and sent, so its own entries travel
	 * along with STATUS_CODE and STATUS_MSG.
	 */
	public synchronized void sendBackInfoToUI(Handler handler, int ststusCode, String ststusMssage, int flag, Bundle bundle, Serializable serializableInfo) {
		if (handler != null) {
			Message message = handler.obtainMessage(flag);
			if (bundle == null)
				bundle = new Bundle();
			bundle.putInt("STATUS_CODE", ststusCode);
			bundle.putString("STATUS_MSG", ststusMssage);
			if (serializableInfo != null) {
				// 这个字段用于需要带其他数据信息给UI线程时使用
				bundle.putSerializable("FLAG_LOCAL_INFO", serializableInfo);
			}

			message.setData(bundle);
			message.what = flag;
			handler.sendMessage(message);
		} else {
			LogUtils.e("数据获取失败");
		}
	}

	/**
	 * Example: user id 42 at 123456 ms gives "42_123456", followed by whatever FileTools.getSuffix
	 * returns for path.
	 */
	public String getPicKey(String path) {
		return this.mUserInfo.getId()+"_"+System.currentTimeMillis()+FileTools.getSuffix(path);
	}

}
