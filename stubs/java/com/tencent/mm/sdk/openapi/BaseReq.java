// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.BaseReq).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * A request between this app and WeChat; it travels as intent extras.
 */
public abstract class BaseReq {

	public String transaction;

	public abstract int getType();

	/** Whether the request holds what WeChat needs. */
	public boolean checkArgs() {
		return true;
	}

	public void toBundle(Bundle bundle) {
		bundle.putInt(WXAPIFactory.KEY_COMMAND_TYPE, getType());
		bundle.putString("_wxapi_basereq_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		transaction = bundle.getString("_wxapi_basereq_transaction");
	}
}
