/*
 * Static wrapper around one SharedPreferences file named by BaseConstant.SHARE_MENU and opened on
 * first use in private mode. Each getter and putValue first calls checkPreferences, which opens
 * the file through the BaseApplication instance, so callers need not call init. Once the file is
 * open, init with another context returns the same object. The typed put methods box their value
 * and go through putValue, which writes with a synchronous commit.
 */
package com.ixnerio.base;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSharedPreUtils {

	private static SharedPreferences preferences;

	private static synchronized void checkPreferences() {
		init(BaseApplication.getInstance());
	}

	/**
	 * 在使用前进行应用初始化信息
	 */
	public synchronized static SharedPreferences init(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(
					BaseConstant.SHARE_MENU, Context.MODE_PRIVATE);
		}
		return preferences;
	}

	/**
	 * 基本数据类型参数保存到SP
	 * 
	 * Obj只允许以下类型:java.lang.Integer/java.lang.Long/java.lang.Float
	 * /java.lang.Boolean/java.lang.String
	 */
	public static void putValue(String key, Object value) {
		checkPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	public static void putString(String key, String value) {
		putValue(key, value);
	}

	/**
	 * The int is boxed to Integer, so putValue takes its putInt branch; the other typed puts work
	 * the same way.
	 */
	public static void putInt(String key, int value) {
		putValue(key, value);
	}

	public static void putLong(String key, long value) {
		putValue(key, value);
	}

	public static void putFloat(String key, float value) {
		putValue(key, value);
	}

	public static void putBoolean(String key, boolean value) {
		putValue(key, value);
	}

	public static String getString(String key, String defValue) {
		checkPreferences();
		return preferences.getString(key, defValue);
	}

	/**
	 * Getters without a default return "", 0, 0.0f or false for a missing key.
	 */
	public static String getString(String key) {
		checkPreferences();
		return preferences.getString(key, "");
	}

	public static int getInt(String key, int defValue) {
		checkPreferences();
		return preferences.getInt(key, defValue);
	}

	public static int getInt(String key) {
		checkPreferences();
		return preferences.getInt(key, 0);
	}

	public static long getLong(String key, long defValue) {
		checkPreferences();
		return preferences.getLong(key, defValue);
	}

	public static long getLong(String key) {
		checkPreferences();
		return preferences.getLong(key, 0);
	}

	public static float getFloat(String key, float defValue) {
		checkPreferences();
		return preferences.getFloat(key, defValue);
	}

	public static float getFloat(String key) {
		checkPreferences();
		return preferences.getFloat(key, 0.0f);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		checkPreferences();
		return preferences.getBoolean(key, defValue);
	}

	public static boolean getBoolean(String key) {
		checkPreferences();
		return preferences.getBoolean(key, false);
	}

	public static boolean contains(String key) {
		checkPreferences();
		return preferences.contains(key);
	}
}
