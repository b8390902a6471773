/*
 * Serializes a message-sharing request into an Android Bundle and rebuilds it from one. The
 * message fields and the scene value sit under fixed keys beside the base request's fields.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

/**
 * Request for sharing message to IM.
 */
public final class SendMessageReq extends BaseReq{
	public YXMessage message;
	public int scene;

	public SendMessageReq() {

	}

	public SendMessageReq(Bundle bundle) {
		fromBundle(bundle);
	}

	@Override
	public final boolean checkArgs() {
		// Requires a message whose own verifyData check passes.
		return this.message != null && this.message.verifyData();
	}

	@Override
	public final void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		// The message must be non-null here.
		YXMessage yxMessage = this.message;
		Bundle messageBundle = new Bundle();
		messageBundle.putInt("_yixinmessage_version", yxMessage.version);
		messageBundle.putString("_yixinmessage_title", yxMessage.title);
		messageBundle.putString("_yixinmessage_description", yxMessage.description);
		messageBundle.putByteArray("_yixinmessage_thumbdata", yxMessage.thumbData);
		// The data class name and data keys are written only when data exists.
		if (yxMessage.messageData != null) {
			messageBundle.putString("_yixinmessage_dataClass", yxMessage.messageData.getClass().getName());
			yxMessage.messageData.write(messageBundle);
		}
		// Message keys are merged flat into the caller's bundle, not nested.
		bundle.putAll(messageBundle);
		bundle.putInt("_yxapi_sendmessagetoyx_req_scene", this.scene);
	}

	@Override
	public final void fromBundle(Bundle bundle) {
		super.fromBundle(bundle);
		// Reading the message keys is delegated to YXMessageSerializer.
		this.message = YXMessageSerializer.fromBundle(bundle);
		this.scene = bundle.getInt("_yxapi_sendmessagetoyx_req_scene");
	}
}
