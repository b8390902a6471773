// Stand-in for the Yixin SDK: YXImageMessageData, message content that is an image, as a local file path.
package im.yixin.sdk.api;

import android.os.Bundle;

public class YXImageMessageData implements YXMessage.YXMessageData {

	public String imagePath;

	@Override
	public void write(Bundle bundle) {
		bundle.putString("_yximagemessagedata_imagepath", imagePath);
	}

	@Override
	public void read(Bundle bundle) {
		imagePath = bundle.getString("_yximagemessagedata_imagepath");
	}

	@Override
	public boolean verifyData() {
		return imagePath != null && imagePath.length() > 0;
	}
}
