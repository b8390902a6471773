/*
 * Handles the Weibo SDK's authorization callbacks for the home screen. Success forwards the access
 * token to HomeActivity.handleAuthResult with no secret and the SINA type, and cancel clears the
 * activity's sinaAuth. Exceptions and dialog errors show a fixed toast on the second activity
 * passed in.
 */
package com.peldevo.pad.activity;

import android.os.Bundle;

import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;

public final class WeiboAuthListener implements com.weibo.sdk.android.WeiboAuthListener {
	
	
	private BaseActivity context;
	final HomeActivity activity;

	public WeiboAuthListener(HomeActivity homeActivity, BaseActivity activity) {
		this.activity = homeActivity;
		context = activity;
	}

	public void onCancel() {
		activity.sinaAuth = null;
	}

	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		HomeActivity.handleAuthResult(activity, token, null, SectionType.SINA);
	}

	public void onWeiboException(com.weibo.sdk.android.WeiboException exception) {
		ActivityNavigator.showToastText("授权失败，请重试！", context);
	}

	public void onError(com.weibo.sdk.android.WeiboDialogError error) {
		ActivityNavigator.showToastText("授权失败，请重试！", context);
	}	
	
	
}
