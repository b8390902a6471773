/*
 * Receives the result of a Tencent QQ login on the account registration screen. Cancel and error
 * both show the same fixed toast; completion reads access_token and openid from the JSON and hands
 * them to RegisterAccountActivity.handleTencentAuth.
 */
package com.peldevo.pad.activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;

import org.json.JSONException;
import org.json.JSONObject;

final class RegisterQQListener implements IUiListener {	
	final RegisterAccountActivity activity;
	private RegisterQQListener(RegisterAccountActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * The byte argument is ignored; this constructor only delegates to the private one.
	 */
	RegisterQQListener(RegisterAccountActivity activity, byte flag) {
		this(activity);
	}

	@Override
	public void onCancel() {
		ActivityNavigator.showToastText(
				"\u6388\u6743\u5931\u8d25", activity);
	}

	@Override
	public void onComplete(JSONObject json) {
		String accessToken = null;
		String openId = null;
		try {
			accessToken = json.getString("access_token");
			// If access_token is missing, this openid lookup never runs, so both values stay null.
			openId = json.getString("openid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SectionType type = SectionType.TENCENT;
		// handleTencentAuth runs even after a parse failure, possibly with null values.
		RegisterAccountActivity.handleTencentAuth(activity, accessToken, openId);
	}

	@Override
	public void onError(UiError error) {
		ActivityNavigator.showToastText(
				"\u6388\u6743\u5931\u8d25", activity);
	}
	
}
