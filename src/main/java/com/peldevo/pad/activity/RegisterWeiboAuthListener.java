package com.peldevo.pad.activity;

import android.os.Bundle;

import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;

/**
 * Weibo SSO callback of the sign-up screen: the access token logs in through syncChannels.
 */
public final class RegisterWeiboAuthListener implements com.weibo.sdk.android.WeiboAuthListener {

	private BaseActivity context;
	final RegisterAccountActivity activity;

	public RegisterWeiboAuthListener(RegisterAccountActivity registerActivity, BaseActivity activity) {
		this.activity = registerActivity;
		context = activity;
	}

	public void onCancel() {
		activity.sinaAuthHandler = null;
	}

	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		if (token == null) {
			ActivityNavigator.showToastText("授权失败，请重试！", context);
		} else {
			activity.syncChannels(SectionType.SINA, new String[] { token });
		}
	}

	public void onWeiboException(com.weibo.sdk.android.WeiboException exception) {
		ActivityNavigator.showToastText("授权失败，请重试！", context);
	}

	public void onError(com.weibo.sdk.android.WeiboDialogError error) {
		ActivityNavigator.showToastText("授权失败，请重试！", context);
	}
}
