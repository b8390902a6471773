// Stand-in for the Sina Weibo Android SDK, under the obfuscated name the app calls: f = the auth
// listener (WeiboAuthListener).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface f {

	/** Cancelled. */
	void a();

	/** Authorized; values hold "access_token", "expires_in" and "uid". */
	void a(Bundle values);

	/** Failed in the SDK (WeiboException). */
	void a(i exception);

	/** Failed in the authorize dialog (WeiboDialogError). */
	void a(j error);
}
