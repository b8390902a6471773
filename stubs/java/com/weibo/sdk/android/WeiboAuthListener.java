// Stand-in for the Sina Weibo Android SDK's auth listener (com.weibo.sdk.android.WeiboAuthListener).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** Cancelled. */
	void a();

	/** Authorized; values hold "access_token", "expires_in" and "uid". */
	void a(Bundle values);

	/** Failed in the SDK (WeiboException). */
	void a(WeiboException exception);

	/** Failed in the authorize dialog (WeiboDialogError). */
	void a(WeiboDialogError error);
}
