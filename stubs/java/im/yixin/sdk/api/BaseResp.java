// Stand-in for the Yixin SDK (im.yixin.sdk.api.BaseResp): a response from Yixin (error code, error text,
// transaction), read from and written to intent extras.
package im.yixin.sdk.api;

import android.os.Bundle;

public abstract class BaseResp {

	/** Error code: 0 ok, -1/-3/-5 failed, -2 cancelled, -4 denied. */
	public int errCode;
	/** Error text. */
	public String errStr;
	/** Transaction of the request this answers. */
	public String transaction;

	public void toBundle(Bundle bundle) {
		bundle.putInt("_yxapi_command_type", 2);
		bundle.putInt("_yxapi_baseresp_errcode", errCode);
		bundle.putString("_yxapi_baseresp_errstr", errStr);
		bundle.putString("_yxapi_baseresp_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_yxapi_baseresp_errcode");
		errStr = bundle.getString("_yxapi_baseresp_errstr");
		transaction = bundle.getString("_yxapi_baseresp_transaction");
	}
}
