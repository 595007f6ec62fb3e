/*
 * Registers the app with the WeChat SDK whenever this receiver gets a broadcast, creating an API
 * handle and registering WXConstants.APP_ID.
 */
package com.ixnerio.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
		
		wxApi.registerApp(WXConstants.APP_ID);
	}
}
