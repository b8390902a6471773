// Stand-in for the Yixin SDK: BaseYXEntryActivity, the screen Yixin opens in the app, to deliver a share's
// answer (a(BaseResp)) or to launch the app (b()).
package im.yixin.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseYXEntryActivity extends Activity {

	/** The app's Yixin handle. */
	protected abstract IYXAPI a();

	/** A response arrived. */
	public abstract void a(BaseResp resp);

	/** Yixin launched the app. */
	public abstract void b();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		a().handleIntent(intent, this);
	}
}
