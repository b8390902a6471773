// Stand-in for the Sina Weibo Android SDK's Weibo (com.weibo.sdk.android.Weibo): the app's Weibo auth
// info (app key and redirect URL), made by Weibo.a(appKey, redirectUrl).
package com.weibo.sdk.android;

public class Weibo {

	/** App key. */
	public final String a;
	/** Redirect URL. */
	public final String b;

	private Weibo(String appKey, String redirectUrl) {
		a = appKey;
		b = redirectUrl;
	}

	public static Weibo a(String appKey, String redirectUrl) {
		return new Weibo(appKey, redirectUrl);
	}
}
