// Stand-in for the Yixin SDK: YXAPIBaseBroadcastReceiver, which registers the app id a() with Yixin when
// Yixin's broadcast arrives.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

	/** The app id. */
	protected abstract String a();

	@Override
	public void onReceive(Context context, Intent intent) {
		YXAPIFactory.createYXAPI(context, a()).registerApp();
	}
}
