package com.ixnerio.pay;

/**
 * Holds WeChat Pay merchant settings; AppRegister registers APP_ID.
 */
public class WXConstants {

	// 商户号，填写商户对应参数
	public static final String MCH_ID = "";

	// 商户API密钥，填写相应参数
	public static final String API_KEY = "";

	// APP_ID，替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "";
}
