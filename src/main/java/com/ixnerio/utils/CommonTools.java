package com.ixnerio.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Display;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnerio.base.BaseSharedPreUtils;
import com.ixnerio.network.BaseNetworkUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonTools {

	private static ExecutorService mCachedThreadPool;
	private static long mLastClickTime;

	/*********************************** 类型转换 ***********************************/

	/** null gives "" */
	public static String getStringFromObj(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/** 0 when null or not a number */
	public static int getIntFromObj(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		return obj == null ? 0 : getIntFromString(obj.toString());
	}

	/** 0 when null or not a number */
	public static long getlongFromObj(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).longValue();
		}
		return obj == null ? 0 : getlongFromString(obj.toString());
	}

	public static int getIntFromString(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getlongFromString(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** rounds to the nearest int */
	public static int convert(double value) {
		return (int) Math.round(value);
	}

	/** null, "" or only whitespace */
	public static boolean isStringNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isListAvailable(List<?> list) {
		return list != null && list.size() > 0;
	}

	public static boolean isIndexAvailableInList(int index, List<?> list) {
		return list != null && index >= 0 && index < list.size();
	}

	/*********************************** 屏幕, 界面 ***********************************/

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static Display getScreenSize(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Sizes the view to maxW wide and keeps the picture's srcW:srcH ratio. A picture taller than
	 * twice its width is cut to that height; then true is returned so that the caller crops
	 * (CENTER_CROP) instead of stretching (FIT_XY). A missing size gives a square.
	 */
	public static boolean setViewParams(ViewGroup.LayoutParams lp, int srcW, int srcH, int maxW) {
		int height = maxW;
		if (srcW > 0 && srcH > 0) {
			height = (int) ((long) srcH * maxW / srcW);
		}
		boolean crop = false;
		if (height > maxW * 2) {
			height = maxW * 2;
			crop = true;
		}
		lp.width = maxW;
		lp.height = height;
		return crop;
	}

	/** Shows text in normalColor with every keyword in keywordColor. */
	public static void setMultiColorText(TextView textView, String text, String keyword, int normalColor,
			int keywordColor) {
		if (text == null) {
			text = "";
		}
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(normalColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (keyword != null && keyword.length() > 0) {
			int start = text.indexOf(keyword);
			while (start >= 0) {
				span.setSpan(new ForegroundColorSpan(keywordColor), start, start + keyword.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(keyword, start + keyword.length());
			}
		}
		textView.setText(span);
	}

	public static void showKeyboard(Activity activity, EditText editText) {
		showKeyboard(editText);
	}

	/** May be called off the main thread: the work is posted to the view. */
	public static void showKeyboard(final EditText editText) {
		editText.post(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public static void closeKeyboard(Activity activity) {
		if (activity.getCurrentFocus() == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	/** true when the last accepted click was less than interval ms ago */
	public static synchronized boolean isFastDoubleClick(long interval) {
		long now = System.currentTimeMillis();
		if (now - mLastClickTime < interval) {
			return true;
		}
		mLastClickTime = now;
		return false;
	}

	public static void openWifiSettingPage(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	/*********************************** 日期 ***********************************/

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1-12 */
	public static int getCurrentMounth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/** null when the text does not match the pattern */
	public static Date getDateByFormat(String strDate, String format) {
		try {
			return new SimpleDateFormat(format).parse(strDate);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getStringByFormat(long milliseconds, String format) {
		return new SimpleDateFormat(format).format(new Date(milliseconds));
	}

	/** yyyy-MM-dd */
	public static String getDateStringByMillSecond(long milliseconds) {
		return getStringByFormat(milliseconds, "yyyy-MM-dd");
	}

	/** current time in ms, as text */
	public static String getTimeStamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/*********************************** 其他 ***********************************/

	public static String Base64Encoder(String str) {
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/** Text that is not Base64 comes back unchanged. */
	public static String Base64Decoder(String str) {
		try {
			return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	public static void addDataToSharedPreferences(String key, String value) {
		BaseSharedPreUtils.putString(key, value);
	}

	/** Never null: a key with no stored value reads as the key itself. */
	public static String getDataFromSharedPreferences(String key) {
		return BaseSharedPreUtils.getString(key, key);
	}

	public static String getApplicationName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static boolean isNetworkOk(Context context) {
		return BaseNetworkUtils.isNetworkAvailable(context);
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	public static synchronized void openCachedThread(Runnable runnable) {
		if (mCachedThreadPool == null) {
			mCachedThreadPool = Executors.newCachedThreadPool();
		}
		mCachedThreadPool.execute(runnable);
	}

	/** last path segment, without a query; "" for none */
	public static String getNameByPath(String path) {
		if (path == null) {
			return "";
		}
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Tells the media scanner about a downloaded picture so that the gallery shows it. */
	@SuppressWarnings("deprecation")
	public static void updatePicFileToSystem(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	/** Same as updatePicFileToSystem, through a MediaScannerConnection. */
	public static void updatePicFileToSystemV2(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
