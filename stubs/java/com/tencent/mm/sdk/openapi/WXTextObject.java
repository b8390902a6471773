// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.WXTextObject).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Plain text content of a WeChat message.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;

	@Override
	public void serialize(Bundle bundle) {
		bundle.putString("_wxtextobject_text", text);
	}
}
