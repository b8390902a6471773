// Stand-in for the Yixin SDK (im.yixin.sdk.api.YXAPIFactory), which makes the IYXAPI handle.
package im.yixin.sdk.api;

import android.content.Context;

public final class YXAPIFactory {

	private YXAPIFactory() {
	}

	public static IYXAPI createYXAPI(Context context, String appId) {
		return new IYXAPI(appId);
	}
}
