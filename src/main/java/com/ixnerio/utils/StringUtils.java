package com.ixnerio.utils;

import com.ixnerio.contant.Constants;

public class StringUtils {

	/**
	 * null, "" or only whitespace
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Makes a share URL absolute: "http..." is kept, "/path" goes under Constants.Base, anything
	 * else gets "http://" in front. A blank URL gives "".
	 */
	public static String getUrlStr(String url) {
		if (isBlank(url)) {
			return "";
		}
		url = url.trim();
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		if (url.startsWith("/")) {
			return Constants.Base + url;
		}
		return "http://" + url;
	}
}
