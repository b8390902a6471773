/*
 * Receives the result of a Tencent login on the home screen and forwards it to
 * HomeActivity.handleAuthResult with the TENCENT type. Cancel and error show the same fixed toast.
 */
package com.peldevo.pad.activity;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;

import org.json.JSONException;
import org.json.JSONObject;

final class TencentLoginListener implements IUiListener {	
	 final HomeActivity activity;
	
	private TencentLoginListener(HomeActivity activity) {
		super();
		this.activity = activity;
	}

	TencentLoginListener(HomeActivity activity, byte flag) {
		this(activity);
	}

	@Override
	public void onCancel() {
		ActivityNavigator.showToastText(
				"\u6388\u6743\u5931\u8d25", activity);
	}

	@Override
	public void onComplete(JSONObject values) {
		String token = null;
		String secret = null;
		try {
			token = values.getString("access_token");
			// The openid is passed in the secret slot; a parse failure leaves null values that are
			// still forwarded.
			secret = values.getString("openid");
			Log.d("wdp", "values received");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HomeActivity.handleAuthResult(activity, token, secret, SectionType.TENCENT);
	}

	@Override
	public void onError(UiError error) {
		ActivityNavigator.showToastText(
				"\u6388\u6743\u5931\u8d25", activity);
	}
}
