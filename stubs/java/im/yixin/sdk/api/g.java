// Stand-in for the Yixin SDK, under the obfuscated name the app calls: g = SendMessageToYX.Resp, the
// answer to a share; the same thing as ShareMessageReq.
package im.yixin.sdk.api;

import android.os.Bundle;

public class g extends ShareMessageReq {

	public g() {
	}

	public g(Bundle bundle) {
		super(bundle);
	}
}
