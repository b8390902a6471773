// Stand-in for the Yixin SDK: YXWebPageMessageData, message content that is a web page's URL.
package im.yixin.sdk.api;

import android.os.Bundle;

public class YXWebPageMessageData implements YXMessage.YXMessageData {

	public String webPageUrl;

	@Override
	public void write(Bundle bundle) {
		bundle.putString("_yxwebpagemessagedata_webpageurl", webPageUrl);
	}

	@Override
	public void read(Bundle bundle) {
		webPageUrl = bundle.getString("_yxwebpagemessagedata_webpageurl");
	}

	@Override
	public boolean verifyData() {
		return webPageUrl != null && webPageUrl.length() > 0;
	}
}
