package com.ixnerio.utils;

import android.util.Log;

/**
 * One-argument logging under a single app tag.
 */
public class LogUtils {

	private static final String TAG = "ixnerio";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
