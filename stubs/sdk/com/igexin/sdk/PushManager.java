package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the push SDK's client. The push server is not rebuilt: initialize has nothing to
 * start, feedback is accepted, and deliver() hands the app's receiver a broadcast the way the
 * push service does: action ACTION, limited to the app's package, with the int extra "action"
 * and the given extras (10001: byte[] "payload", "taskid", "messageid"; 10002: "clientid").
 */
public class PushManager {

	/** The broadcast action that the app's push receiver registers in the manifest. */
	public static final String ACTION = "com.igexin.sdk.action.PUSH";

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid,
			int actionid) {
		return true;
	}

	/** For tests: sends what a push would carry to the app's receiver. */
	public void deliver(Context context, int action, Bundle extras) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("action", action);
		context.sendBroadcast(intent);
	}
}
