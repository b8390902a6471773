// Stand-in for a third-party SDK's start-up hook (thirdparty.sdk.core.Bootstrap), called by the cover
// page; the SDK is not part of this build, so there is nothing to start.
package thirdparty.sdk.core;

import android.content.Context;

public final class Bootstrap {

	private Bootstrap() {
	}

	public static void init(Context context) {
	}
}
