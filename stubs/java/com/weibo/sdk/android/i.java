// Stand-in for the Sina Weibo Android SDK, under the obfuscated name the app calls: i = WeiboException.
package com.weibo.sdk.android;

public class i extends Exception {

	public i(String message) {
		super(message);
	}
}
