// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.WXMediaMessage).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * A message for WeChat: title, description, thumbnail and one media object.
 */
public class WXMediaMessage {

	/** The content of a message: text, web page or image. */
	public interface IMediaObject {
		void serialize(Bundle bundle);
	}

	public int sdkVer;
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	void toBundle(Bundle bundle) {
		bundle.putInt("_wxobject_sdkVer", sdkVer);
		bundle.putString("_wxobject_title", title);
		bundle.putString("_wxobject_description", description);
		bundle.putByteArray("_wxobject_thumbdata", thumbData);
		if (mediaObject != null) {
			bundle.putString("_wxobject_identifier_", mediaObject.getClass().getName());
			mediaObject.serialize(bundle);
		}
	}
}
