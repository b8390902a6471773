// Stand-in for the Sina Weibo Android SDK, under the obfuscated name the app calls: j = WeiboDialogError.
package com.weibo.sdk.android;

public class j extends Exception {

	public j(String message) {
		super(message);
	}
}
