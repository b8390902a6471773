// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.WXImageObject).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Image content of a WeChat message, given as a local file path.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imagePath;

	@Override
	public void serialize(Bundle bundle) {
		bundle.putString("_wximageobject_imagePath", imagePath);
	}
}
