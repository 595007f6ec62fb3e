/*
 * Shared keys; SHARE_MENU names the preferences file that BaseSharedPreUtils opens.
 */
package com.ixnerio.base;

public interface BaseConstant {

	String SHARE_MENU = "menu"; /*通用缓存本地key */
	String IS_WIFI_DOWNLOAD = "iswifidownload";
}
