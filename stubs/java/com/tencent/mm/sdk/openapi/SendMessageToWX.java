// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.SendMessageToWX).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Sending a message from this app to a WeChat chat or to the timeline.
 */
public final class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}

		@Override
		public boolean checkArgs() {
			return message != null && message.mediaObject != null;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			message.toBundle(bundle);
			bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
		}
	}
}
