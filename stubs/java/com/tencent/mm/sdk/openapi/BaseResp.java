// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.BaseResp).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * A response between this app and WeChat; errCode 0 is success, -2 cancelled, -4 denied.
 */
public class BaseResp {

	public int errCode;
	public String transaction;

	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
		bundle.putString("_wxapi_baseresp_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		transaction = bundle.getString("_wxapi_baseresp_transaction");
	}
}
