// Stand-in for the cyou share SDK's QQ token store (com.cyou.sharesdk.token.TencentTokenStore): the QQ
// access token and open id that its sign-in screen saved, kept in the app's own SharedPreferences.
package com.cyou.sharesdk.token;

import android.content.Context;
import android.content.SharedPreferences;

public class TencentTokenStore {

	private static final String PREFS = "cyou_sharesdk_tencent_token";

	public String accessToken;
	public String openId;

	/** The stored token; both fields are null when none was saved. */
	public static TencentTokenStore loadToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		TencentTokenStore token = new TencentTokenStore();
		token.accessToken = prefs.getString("access_token", null);
		token.openId = prefs.getString("openid", null);
		return token;
	}

	/** Saves the token that a QQ sign-in returned (the sign-in screen finishes with result code 10038). */
	public static void saveToken(Context context, String accessToken, String openId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("access_token", accessToken).putString("openid", openId).commit();
	}
}
