package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the share SDK's image media: it only keeps the picture URL or resource id so a
 * test can see what was attached.
 */
public class UMImage {

	private String url;
	private int resId;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	/** The picture URL or path, or null when a resource was given. */
	public String getUrl() {
		return url;
	}

	/** The drawable resource id, or 0 when a URL was given. */
	public int getResId() {
		return resId;
	}
}
