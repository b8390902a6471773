/*
 * Handles a Tencent login for ShareChannelManageCenterActivity. An access_token in the JSON answer
 * goes to ShareWeiboAuthListener.bindAccount, with the openid in the secret argument. Cancel,
 * error and a missing token all show the same failure toast.
 */
package com.peldevo.pad.activity;

import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Tencent login callback of the share channel manager: access token and openid bind a Tencent
 * account section.
 */
final class TencentAuthListener implements IUiListener {

	final ShareChannelManageCenterActivity activity;

	TencentAuthListener(ShareChannelManageCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		ActivityNavigator.showToastText("\u6388\u6743\u5931\u8d25", activity);
	}

	@Override
	public void onComplete(JSONObject json) {
		// The null fallback makes a missing key yield null rather than an empty string, so the
		// check below catches it.
		String accessToken = json.optString("access_token", null);
		if (accessToken == null) {
			ActivityNavigator.showToastText("\u6388\u6743\u5931\u8d25", activity);
		} else {
			ShareWeiboAuthListener.bindAccount(activity, SectionType.TENCENT, accessToken,
					json.optString("openid", null));
		}
	}

	@Override
	public void onError(UiError error) {
		ActivityNavigator.showToastText("\u6388\u6743\u5931\u8d25", activity);
	}
}
