package com.ixnerio.pay;

import android.text.TextUtils;

/**
 * The payment SDK's answer "resultStatus={..};result={..};memo={..}" split into its parts.
 * A part may itself hold ';' or braces: only ";key={" with a known key starts the next one.
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] parts = rawResult.split(";(?=(resultStatus|result|memo)=\\{)");
		for (String part : parts) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result=")) {
				result = getValue(part, "result");
			} else if (part.startsWith("memo=")) {
				memo = getValue(part, "memo");
			}
		}
	}

	private String getValue(String part, String key) {
		String prefix = key + "={";
		int end = part.lastIndexOf("}");
		if (!part.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		return part.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
