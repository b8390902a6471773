// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). No WeChat app and no
// network here: the handle acts as an installed WeChat would on its side of the intent, and keeps each
// request or response it was handed, as the intent extras it would carry, in sent (for tests to read).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes IWXAPI handles.
 */
public final class WXAPIFactory {

	static final String KEY_COMMAND_TYPE = "_wxapi_command_type";

	/** API level the stand-in WeChat reports; it takes timeline posts (0x21020001 and up). */
	public static final int SUPPORT_API = 0x21020001;

	/** App ids registered so far. */
	public static final List<String> registered = Collections.synchronizedList(new ArrayList<String>());

	/** Extras of every request and response handed over, oldest first. */
	public static final List<Bundle> sent = Collections.synchronizedList(new ArrayList<Bundle>());

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				registered.add(id != null ? id : appId);
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return SUPPORT_API;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req == null || !req.checkArgs()) {
					return false;
				}
				Bundle bundle = new Bundle();
				req.toBundle(bundle);
				sent.add(bundle);
				return true;
			}

			@Override
			public boolean sendResp(BaseResp resp) {
				if (resp == null) {
					return false;
				}
				Bundle bundle = new Bundle();
				resp.toBundle(bundle);
				sent.add(bundle);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null || !extras.containsKey(KEY_COMMAND_TYPE)) {
					return false;
				}
				if (extras.getInt(KEY_COMMAND_TYPE) == 3) {
					handler.onReq(new GetMessageFromWX.Req(extras));
				} else {
					BaseResp resp = new BaseResp();
					resp.fromBundle(extras);
					handler.onResp(resp);
				}
				return true;
			}
		};
	}
}
