package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK's platform list: only the platforms the app shares to.
 */
public enum SHARE_MEDIA {
	WEIXIN,
	WEIXIN_CIRCLE,
	SINA
}
