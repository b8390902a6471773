// Stand-in for the Yixin SDK: YXMessage, a message to share, with its content in messageData.
package im.yixin.sdk.api;

import android.os.Bundle;

public class YXMessage {

	/** Content of a message: text, web page or image. Written flat into the request's bundle. */
	public interface YXMessageData {
		void write(Bundle bundle);

		void read(Bundle bundle);

		boolean verifyData();
	}

	public int version = 1;
	public String title;
	public String description;
	public byte[] thumbData;
	public YXMessageData messageData;

	public boolean verifyData() {
		return messageData != null && messageData.verifyData();
	}
}
