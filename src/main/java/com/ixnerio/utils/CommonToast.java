/*
 * Shows a toast through BaseToast.makeText(...).show(), using the short duration when none is
 * given.
 */
package com.ixnerio.utils;

import android.content.Context;
import android.widget.Toast;

import com.ixnerio.base.BaseToast;

/**
 * Shows text through the shared BaseToast.
 */
public class CommonToast {

	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text, int duration) {
		BaseToast.makeText(context, text, duration).show();
	}
}
