// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.IWXAPI): the calls the app makes on it.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Handle on the WeChat app, made by WXAPIFactory.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** API level of the installed WeChat app. */
	int getWXAppSupportAPI();

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	boolean sendResp(BaseResp resp);

	/** Hands a request or a response that WeChat delivered in the intent to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
