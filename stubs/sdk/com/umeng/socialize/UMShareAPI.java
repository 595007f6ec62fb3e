package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

/**
 * Stand-in for the share SDK's entry point. No platform client is installed here, so isInstall
 * is false; authorization completes at once with no data; activity results are ignored.
 */
public class UMShareAPI {

	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		return false;
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform,
			final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, 0, new HashMap<String, String>());
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
