/*
 * Checks that a phone number, once trimmed, is exactly 11 digits beginning with 1; null fails.
 */
package com.ixnerio.utils;

import java.util.regex.Pattern;

public class RegValidateUtil {

	// 手机号: 11 digits starting with 1
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	public static boolean validatePhone(String phone) {
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}
}
