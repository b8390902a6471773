// Stand-in for the Sina Weibo Android SDK's auth listener (com.weibo.sdk.android.WeiboAuthListener).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** Cancelled. */
	void onCancel();

	/** Authorized; values hold "access_token", "expires_in" and "uid". */
	void onComplete(Bundle values);

	/** Failed in the SDK. */
	void onWeiboException(WeiboException exception);

	/** Failed in the authorize dialog. */
	void onError(WeiboDialogError error);
}
