// Stand-in for the Sina Weibo Android SDK's Weibo (com.weibo.sdk.android.Weibo): the app's Weibo auth
// info (app key and redirect URL), made by Weibo.getInstance(appKey, redirectUrl).
package com.weibo.sdk.android;

public class Weibo {

	/** App key. */
	public final String app_key;
	/** Redirect URL. */
	public final String redirecturl;

	private Weibo(String appKey, String redirectUrl) {
		app_key = appKey;
		redirecturl = redirectUrl;
	}

	public static Weibo getInstance(String appKey, String redirectUrl) {
		// A new object on every call here; the SDK instead returns one shared instance.
		return new Weibo(appKey, redirectUrl);
	}
}
