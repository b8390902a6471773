// Stand-in for the cyou share SDK, under the obfuscated name the app calls: a.d = the stored QQ token,
// read from the same store as com.cyou.sharesdk.token.TencentTokenStore.
package com.cyou.sharesdk.a;

import android.content.Context;

import com.cyou.sharesdk.token.TencentTokenStore;

public class d {

	/** Access token. */
	public String a;
	/** Open id. */
	public String c;

	public static d a(Context context) {
		TencentTokenStore token = TencentTokenStore.loadToken(context);
		d stored = new d();
		stored.a = token.accessToken;
		stored.c = token.openId;
		return stored;
	}
}
