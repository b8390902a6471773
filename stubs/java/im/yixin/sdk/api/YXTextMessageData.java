// Stand-in for the Yixin SDK: YXTextMessageData, message content that is text.
package im.yixin.sdk.api;

import android.os.Bundle;

public class YXTextMessageData implements YXMessage.YXMessageData {

	public String text;

	@Override
	public void write(Bundle bundle) {
		bundle.putString("_yxtextmessagedata_text", text);
	}

	@Override
	public void read(Bundle bundle) {
		text = bundle.getString("_yxtextmessagedata_text");
	}

	@Override
	public boolean verifyData() {
		return text != null && text.length() > 0;
	}
}
