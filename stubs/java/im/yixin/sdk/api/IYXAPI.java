// Stand-in for the Yixin SDK (im.yixin.sdk.api.IYXAPI), the handle on the Yixin app. No Yixin app and no
// network: it acts as an installed Yixin would on its side, and keeps each share request, as the intent
// extras it would carry (SendMessageReq.toBundle), in sent (for tests to read).
package im.yixin.sdk.api;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IYXAPI {

	/** App ids registered so far. */
	public static final List<String> registered = Collections.synchronizedList(new ArrayList<String>());

	/** Extras of every share request sent, oldest first. */
	public static final List<Bundle> sent = Collections.synchronizedList(new ArrayList<Bundle>());

	private final String appId;

	IYXAPI(String appId) {
		this.appId = appId;
	}

	/** Registers the app id. */
	public boolean registerApp() {
		registered.add(appId);
		return true;
	}

	/** Sends a share request; false when it lacks a message. */
	public boolean sendRequest(SendMessageToYX.Req request) {
		SendMessageReq req = new SendMessageReq();
		req.transaction = request.transaction;
		req.message = request.message;
		req.scene = request.scene;
		if (!req.checkArgs()) {
			return false;
		}
		Bundle bundle = new Bundle();
		req.toBundle(bundle);
		sent.add(bundle);
		return true;
	}

	/** Whether Yixin is installed. */
	public boolean isYXAppInstalled() {
		return true;
	}

	/** Hands what Yixin delivered in the intent to the entry activity: a response, or else a launch. */
	boolean handleIntent(Intent intent, BaseYXEntryActivity entry) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null && extras.getInt("_yxapi_command_type") == 2) {
			entry.onResp(new SendMessageToYX.Resp(extras));
		} else {
			entry.onReq();
		}
		return true;
	}
}
