// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.GetMessageFromWX).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * WeChat asking this app for content (Req, command type 3), and this app's answer (Resp).
 */
public final class GetMessageFromWX {

	public static class Req extends BaseReq {

		public Req() {
		}

		public Req(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return 3;
		}
	}

	public static class Resp extends BaseResp {

		public WXMediaMessage message;

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			message.toBundle(bundle);
		}
	}
}
