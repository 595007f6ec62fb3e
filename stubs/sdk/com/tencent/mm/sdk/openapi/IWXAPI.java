package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API handle: only app registration.
 */
public interface IWXAPI {

	boolean registerApp(String appId);
}
