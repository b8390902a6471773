// Stand-in for the Yixin SDK (im.yixin.sdk.api.YXAPIBaseBroadcastReceiver), which registers the app id
// getAppId() with Yixin when Yixin's broadcast arrives.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

	/** The app id. */
	protected abstract String getAppId();

	@Override
	public void onReceive(Context context, Intent intent) {
		YXAPIFactory.createYXAPI(context, getAppId()).registerApp();
	}
}
