// Stand-in for the Tencent (QQ) Open SDK (com.tencent.tauth.Tencent). No QQ app and no network: login
// answers as the QQ app would after the user agrees, with a new access token and the app's open id;
// shares keep their parameters in shared (for tests to read) and report completion. Listeners are
// called on the main thread, as the SDK does.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Entry point of the QQ SDK for one app id.
 */
public class Tencent {

	/** Parameters of every shareToQQ / shareToQzone call, oldest first; each also holds "target". */
	public static final List<Bundle> shared = Collections.synchronizedList(new ArrayList<Bundle>());

	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/** Signs in; the listener gets {"ret":0, "openid", "access_token", "expires_in"}. */
	public int login(Activity activity, String scope, IUiListener listener) {
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName()).getBytes())
					.toString().replace("-", "").toUpperCase());
			response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			response.put("expires_in", 7776000);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		complete(listener, response);
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("qq", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("qzone", params, listener);
	}

	private void share(String target, Bundle params, IUiListener listener) {
		Bundle copy = new Bundle(params);
		copy.putString("target", target);
		shared.add(copy);
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		complete(listener, response);
	}

	private static void complete(final IUiListener listener, final JSONObject response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
