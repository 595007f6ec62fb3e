/*
 * Reports whether a network connection is up and what kind it is, using the ConnectivityManager's
 * active network. With no active or no connected network it reports NoneNet or false.
 */
package com.ixnerio.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BaseNetworkUtils {

	public enum NetType {
		Wifi, Mobile, NoneNet
	}

	/**
	 * Uses the application context; returns null when the service is missing or there is no active
	 * network.
	 */
	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型: Wifi, Mobile (any other connection) or NoneNet
	 */
	public static NetType getAPNType(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null || !info.isConnected()) {
			return NetType.NoneNet;
		}
		// Any connected type other than Wi-Fi, such as ethernet, is reported as Mobile.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetType.Wifi;
		}
		return NetType.Mobile;
	}
}
