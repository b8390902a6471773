// Stand-in for the Sina Weibo Android SDK, under the obfuscated name the app calls: e = the app's Weibo
// auth info (app key and redirect URL), made by e.a(appKey, redirectUrl).
package com.weibo.sdk.android;

public class e {

	/** App key. */
	public final String a;
	/** Redirect URL. */
	public final String b;

	private e(String appKey, String redirectUrl) {
		a = appKey;
		b = redirectUrl;
	}

	public static e a(String appKey, String redirectUrl) {
		return new e(appKey, redirectUrl);
	}
}
