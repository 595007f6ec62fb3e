/*
 * Holds app-wide state for the whole process. When the process starts it sets up the image loader,
 * the network-state receiver and the push client. The logged-in user, the main baby and the
 * default address are stored as fastjson strings in shared preferences through BaseSharedPreUtils,
 * and all three are read back through one generic helper. It also stores a notification count and
 * two flags, sends the push client id to the server, and owns the ActivityStack that screens
 * register with.
 */
package com.ixnerio;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.ixnerio.base.BaseApplication;
import com.ixnerio.base.BaseSharedPreUtils;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.BaseNetworkStateReceiver;
import com.ixnerio.network.HttpUtil;
import com.ixnerio.network.MyJsonHttpResponseHandler;
import com.ixnerio.pojo.Address;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.pojo.DownloadImgInfo;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.StringUtils;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * The application: keeps the logged-in user, the main baby and the default address as JSON in the
 * shared preferences, and the stack of open screens.
 */
public class MyApplication extends BaseApplication {

	/**
	 * clearData wipes only the user, baby and address keys, so the notification count and the two
	 * flags survive a logout.
	 */
	private static final String KEY_USER = "loginUser";
	private static final String KEY_BABY = "defaultBaby";
	private static final String KEY_ADDR = "defaultAddr";
	private static final String KEY_NOTIFY_NUM = "notifyNum";
	private static final String KEY_NOTIFY_FULL = "isFullNotifyNum";
	private static final String KEY_CHANGE_BABY = "isChangeBaby";

	public Vector<DownloadImgInfo> mDownloadImgInfos = new Vector<DownloadImgInfo>();

	private final ActivityStack activityManager = new ActivityStack();

	/**
	 * Application.onCreate runs before any activity is created, so the image loader, the network
	 * receiver and the push client already exist when the first screen uses them.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderUtils.initImageLoader(this);
		BaseNetworkStateReceiver.registerNetworkStateReceiver(this);
		PushManager.getInstance().initialize(this);
	}

	/**
	 * The cast succeeds only when the running Application is this class; any other Application
	 * subclass throws ClassCastException here.
	 */
	public static MyApplication getInstance() {
		return (MyApplication) BaseApplication.getInstance();
	}

	public ActivityStack getActivityManager() {
		return activityManager;
	}

	/**
	 * Returns null when no user has been saved.
	 */
	public UserInfo readLoginUser() {
		return read(KEY_USER, UserInfo.class);
	}

	public void saveUserInfo(UserInfo user) {
		BaseSharedPreUtils.putString(KEY_USER, JSON.toJSONString(user));
	}

	public BabyInfo readBabyInfo() {
		return read(KEY_BABY, BabyInfo.class);
	}

	public void saveDefalutBaby(BabyInfo baby) {
		BaseSharedPreUtils.putString(KEY_BABY, JSON.toJSONString(baby));
	}

	public void saveDefalutAddr(Address address) {
		BaseSharedPreUtils.putString(KEY_ADDR, JSON.toJSONString(address));
	}

	/**
	 * Writes null under each of the three JSON keys instead of removing them, and read treats such
	 * a value as absent.
	 */
	public void clearData() {
		BaseSharedPreUtils.putString(KEY_USER, null);
		BaseSharedPreUtils.putString(KEY_BABY, null);
		BaseSharedPreUtils.putString(KEY_ADDR, null);
	}

	/**
	 * A key that was never written comes back as the default null, and a blank value is never
	 * handed to fastjson; in both cases the caller gets null rather than an object.
	 */
	private <T> T read(String key, Class<T> type) {
		String json = BaseSharedPreUtils.getString(key, null);
		return StringUtils.isBlank(json) ? null : JSON.parseObject(json, type);
	}

	/**
	 * The clientId is sent as the only form parameter, with the user passed along to HttpUtil; the
	 * reply goes to a plain MyJsonHttpResponseHandler and nothing here looks at it.
	 */
	public void updatePushToken(UserInfo user, String clientId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("clientId", clientId);
		HttpUtil.post(Constants.ServerURL.updpushToken, params, user, new MyJsonHttpResponseHandler());
	}

	/**
	 * 0 when no count has been stored yet.
	 */
	public int getNotifyNum() {
		return BaseSharedPreUtils.getInt(KEY_NOTIFY_NUM, 0);
	}

	public void setNotifyNum(int num) {
		BaseSharedPreUtils.putInt(KEY_NOTIFY_NUM, num);
	}

	/**
	 * false until updateIsFull has stored a value.
	 */
	public boolean isFullNotifyNum() {
		return BaseSharedPreUtils.getBoolean(KEY_NOTIFY_FULL, false);
	}

	public void updateIsFull(boolean isFull) {
		BaseSharedPreUtils.putBoolean(KEY_NOTIFY_FULL, isFull);
	}

	public void updateIsChangeBaby(boolean isChangeBaby) {
		BaseSharedPreUtils.putBoolean(KEY_CHANGE_BABY, isChangeBaby);
	}

	/**
	 * The open screens, in the order they were created.
	 */
	public static class ActivityStack {
		/**
		 * Used as a list: add appends at the end and remove takes out the first equal entry, so
		 * order is creation order.
		 */
		private final Stack<Activity> activities = new Stack<Activity>();

		public void addActivity(Activity activity) {
			activities.add(activity);
		}

		/**
		 * Does nothing when the activity is not in the stack.
		 */
		public void removeActivity(Activity activity) {
			activities.remove(activity);
		}

		/**
		 * Finishes every open screen whose class simple name matches, not just the first. It loops
		 * over a copy, so removeActivity calls during the loop cannot break the iteration.
		 * Finished screens stay in the stack until they remove themselves.
		 */
		public void finishActivity(String simpleName) {
			for (Activity activity : new ArrayList<Activity>(activities)) {
				if (activity.getClass().getSimpleName().equals(simpleName)) {
					activity.finish();
				}
			}
		}

		/**
		 * The stack is cleared after the loop so that it no longer holds finished activities, even
		 * if they never call removeActivity.
		 */
		public void finishAllActivity() {
			for (Activity activity : new ArrayList<Activity>(activities)) {
				activity.finish();
			}
			activities.clear();
		}
	}
}
