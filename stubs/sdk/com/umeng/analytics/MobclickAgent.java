package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's page tracking. There is no analytics service here, so both
 * calls do nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
