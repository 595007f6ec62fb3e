/*
 * A single Handler created on first use. The default constructor binds it to the Looper of the
 * thread that first calls getIMHandler, so that thread needs a Looper.
 */
package com.ixnerio.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class BaseHandler extends Handler {

	private static BaseHandler baseHandler;

	private BaseHandler() {
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;

	}

	public synchronized static BaseHandler getIMHandler(Context context) {
		if (baseHandler == null) {
			baseHandler = new BaseHandler();
		}

		return baseHandler;
	}
}
