// Stand-in for the Yixin SDK: YXMessageSerializer reads back the message SendMessageReq.toBundle wrote.
package im.yixin.sdk.api;

import android.os.Bundle;

public final class YXMessageSerializer {

	private YXMessageSerializer() {
	}

	public static YXMessage fromBundle(Bundle bundle) {
		YXMessage message = new YXMessage();
		message.version = bundle.getInt("_yixinmessage_version");
		message.title = bundle.getString("_yixinmessage_title");
		message.description = bundle.getString("_yixinmessage_description");
		message.thumbData = bundle.getByteArray("_yixinmessage_thumbdata");
		String dataClass = bundle.getString("_yixinmessage_dataClass");
		if (dataClass != null) {
			try {
				message.messageData = (YXMessage.YXMessageData) Class.forName(dataClass).newInstance();
				message.messageData.read(bundle);
			} catch (Exception e) {
				message.messageData = null;
			}
		}
		return message;
	}
}
