// Stand-in for the Yixin SDK (im.yixin.sdk.api.BaseYXEntryActivity), the screen Yixin opens in the app, to
// deliver a share's answer (onResp) or to launch the app (onReq, here without the request it carries).
package im.yixin.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseYXEntryActivity extends Activity {

	/** The app's Yixin handle. */
	protected abstract IYXAPI getIYXAPI();

	/** A response arrived. */
	public abstract void onResp(BaseResp resp);

	/** Yixin launched the app. */
	public abstract void onReq();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIYXAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getIYXAPI().handleIntent(intent, this);
	}
}
