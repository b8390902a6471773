// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler).
package com.tencent.mm.sdk.openapi;

/**
 * Receives what IWXAPI.handleIntent finds in an intent from WeChat.
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
