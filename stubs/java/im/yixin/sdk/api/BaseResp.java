// Stand-in for the Yixin SDK: BaseResp = a response from Yixin, read from and written to intent extras.
package im.yixin.sdk.api;

import android.os.Bundle;

public abstract class BaseResp extends b {

	public void toBundle(Bundle bundle) {
		bundle.putInt("_yxapi_command_type", 2);
		bundle.putInt("_yxapi_baseresp_errcode", a);
		bundle.putString("_yxapi_baseresp_errstr", b);
		bundle.putString("_yxapi_baseresp_transaction", c);
	}

	public void fromBundle(Bundle bundle) {
		a = bundle.getInt("_yxapi_baseresp_errcode");
		b = bundle.getString("_yxapi_baseresp_errstr");
		c = bundle.getString("_yxapi_baseresp_transaction");
	}
}
