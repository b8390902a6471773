// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.WXWebpageObject).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Web-page link content of a WeChat message.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	@Override
	public void serialize(Bundle bundle) {
		bundle.putString("_wxwebpageobject_webpageUrl", webpageUrl);
	}
}
