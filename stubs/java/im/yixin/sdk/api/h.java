// Stand-in for the Yixin SDK, under the obfuscated name the app calls: h = YXAPIFactory.
package im.yixin.sdk.api;

import android.content.Context;

public final class h {

	private h() {
	}

	public static c a(Context context, String appId) {
		return new c(appId);
	}
}
