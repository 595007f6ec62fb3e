package com.ixnerio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** A SimpleDateFormat is not thread-safe, so each one is used under its own lock. */
	public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
		synchronized (dateFormat) {
			return dateFormat.format(new Date(timeInMillis));
		}
	}

	public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
		return getTime(System.currentTimeMillis(), dateFormat);
	}
}
