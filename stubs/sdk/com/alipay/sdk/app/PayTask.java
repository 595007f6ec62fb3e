package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the payment SDK's pay call. Billing is not rebuilt here: pay() answers "not paid"
 * (status 6001). Only a test's own call to setNextResult(String) may set another answer; it is
 * used by the next pay() once and then reset.
 */
public class PayTask {

	public static final String UNPAID =
			"resultStatus={6001};result={};memo={payment is not available here}";

	private static String nextResult;

	public PayTask(Activity activity) {
	}

	/** For tests only: the raw answer of the next pay() call. */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	public String pay(String payInfo) {
		synchronized (PayTask.class) {
			String result = nextResult != null ? nextResult : UNPAID;
			nextResult = null;
			return result;
		}
	}
}
