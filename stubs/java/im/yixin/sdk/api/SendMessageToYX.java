// Stand-in for the Yixin SDK (im.yixin.sdk.api.SendMessageToYX): sharing a message to a Yixin chat or the
// timeline. Req is the request, which IYXAPI.sendRequest sends in the form of SendMessageReq; Resp is the
// answer to a share, the same thing as ShareMessageReq.
package im.yixin.sdk.api;

import android.os.Bundle;

public final class SendMessageToYX {

	/** A share request. */
	public static class Req {

		/** Transaction. */
		public String transaction;
		/** Message. */
		public YXMessage message;
		/** Scene: 0 chat, 1 timeline. */
		public int scene;
	}

	/** The answer to a share. */
	public static class Resp extends ShareMessageReq {

		public Resp() {
		}

		public Resp(Bundle bundle) {
			super(bundle);
		}
	}
}
