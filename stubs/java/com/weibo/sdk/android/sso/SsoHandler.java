// Stand-in for the Sina Weibo Android SDK's SsoHandler (com.weibo.sdk.android.sso.SsoHandler).
// No Weibo app and no network: authorize(listener) answers as the Weibo app would after the user agrees, with a new
// access token, on the main thread. authorizeCallBack(int, int, Intent) takes a sign-in result delivered to the activity.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;

import java.util.UUID;

public class SsoHandler {

	/** Request code of the sign-in activity. */
	public static final int REQUEST_CODE = 32973;

	private final Activity activity;
	private final Weibo info;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, Weibo info) {
		this.activity = activity;
		this.info = info;
	}

	/** Authorize. */
	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		final Bundle values = new Bundle();
		// A random token, a fixed expires_in and a uid hashed from the app key and package name,
		// so the uid is the same on every call; the real SDK passes on what Weibo granted the
		// signed-in account.
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "157679999");
		values.putString("uid", Long.toString(Math.abs((long) (info.app_key + activity.getPackageName()).hashCode())));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				SsoHandler.this.listener.onComplete(values);
			}
		});
	}

	/** Authorize callback: hands a sign-in result with this handler's request code to the listener. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
			listener.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_OK && data != null) {
			listener.onError(new WeiboDialogError(data.getStringExtra("error")));
		} else {
			listener.onCancel();
		}
	}
}
