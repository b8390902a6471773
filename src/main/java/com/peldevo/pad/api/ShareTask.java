/*
 * Shares either a link or text, or a cached image, to a weixin or yixin chat or timeline. The
 * constructor chosen sets link or image mode, and isWeixin is decided from the channel.
 * onPreExecute creates the matching API object on the UI thread, doInBackground resolves the image
 * in params[0] to a cached file and builds a PNG thumbnail, and onPostExecute builds and sends the
 * request. A false result means no usable image: image mode then sends nothing, while link mode
 * sends anyway with whatever thumbData holds.
 */
package com.peldevo.pad.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.model.ShareChannel.ShareType;
import com.peldevo.pad.social.WXShareUtil;
import com.peldevo.pad.social.YXShareUtil;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.ImageHelper;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.api.YXAPIFactory;

import java.lang.ref.WeakReference;

final class ShareTask extends AsyncTask {
	private String url;
	private String imagePath;
	private byte[] thumbData;
	private String title;
	private String description;

	/**
	 * True for the link constructor, false for the image constructor; decides which request
	 * onPostExecute builds.
	 */
	private boolean isLinkShare = false;

	private WeakReference contextRef;
	private ShareType channel;
	private IWXAPI weixinApi;
	private IYXAPI yixinApi;

	/**
	 * params[0] is read unconditionally, so execute must get at least one argument. A null or
	 * empty path uses the bundled share icon as the thumbnail and returns false.
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		String path = (String) params[0];
		String cachedPath = null;

		if (TextUtils.isEmpty(path)) {
			Bitmap bitmap = BitmapFactory.decodeResource(App.getInstance()
					.getResources(), R.drawable.icon_weixin_share);
			thumbData = ImageHelper.bitmapToPngBytes(bitmap);
			return false;
		}

		// The proxied URL's cache entry is tried first; the original URL is used only when that
		// returns null, not when it returns an empty string.
		String proxyImageUrl = ContentUtils.buildProxyImageUrl(path);
		cachedPath = ImageCache.getInstance().getFilePath(proxyImageUrl);
		if (cachedPath == null) {
			cachedPath = ImageCache.getInstance().getFilePath(path);
		}
		imagePath = cachedPath;

		if (TextUtils.isEmpty(imagePath)) {
			Bitmap bitmap = BitmapFactory.decodeResource(App.getInstance()
					.getResources(), R.drawable.icon_weixin_share);
			thumbData = ImageHelper.bitmapToPngBytes(bitmap);
			return false;
		}

		Bitmap source = null;
		// Weixin decodes to about 100x100 with a 30 KB limit, yixin to about 80x80 with a 60 KB
		// limit.
		if (isWeixin) {
			source = ImageHelper.decodeFileSampled(cachedPath, 100, 100);
		} else {
			source = ImageHelper.decodeFileSampled(cachedPath, 80, 80);
		}

		// A failed decode leaves thumbData as it was and returns false.
		if (source == null) {
			return false;
		}

		int maxThumbSize = isWeixin ? 30 * 1024 : 60 * 1024;
		// E.g. for yixin a thumbnail at 61,440 bytes or more is scaled to 80x80, then to 60x60 if
		// it still reaches that size.
		if (ImageHelper.getBitmapByteSize(source) >= maxThumbSize) {
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(source, 80, 80, true);
			if (ImageHelper.getBitmapByteSize(thumbBitmap) >= maxThumbSize) {
				thumbBitmap = Bitmap.createScaledBitmap(source, 60, 60, true);
			}
			source = thumbBitmap;
		}

		thumbData = ImageHelper.bitmapToPngBytes(source);
		return true;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean) result;
		boolean isTimeline;
		if (isWeixin) {
			isTimeline = channel == ShareType.WEIXIN_TIMELINE;
			// Link mode ignores the result: text only when url is empty, otherwise a webpage with
			// the thumbnail.
			if (isLinkShare) {
				if (TextUtils.isEmpty(url)) {
					WXShareUtil.shareText(weixinApi, title, description,
							isTimeline);
				} else {
					WXShareUtil.shareWebpage(weixinApi, url, title,
							description, thumbData, isTimeline);
				}
			} else if (success) {
				WXMediaMessage message = new WXMediaMessage();
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				WXImageObject imageObject = new WXImageObject();
				imageObject.imagePath = imagePath;
				message.mediaObject = imageObject;
				message.thumbData = thumbData;
				req.transaction = WXShareUtil.buildTransactionId("image");
				message.sdkVer = weixinApi.getWXAppSupportAPI();
				req.message = message;
				// scene 1 posts to the timeline, 0 to a chat
				req.scene = isTimeline ? 1 : 0;
				weixinApi.sendReq(req);
			}
		} else {
			isTimeline = channel == ShareType.YIXIN_TIMELINE;
			if (isLinkShare) {
				if (TextUtils.isEmpty(url)) {
					YXTextMessageData data = new YXTextMessageData();
					SendMessageToYX.Req req = new SendMessageToYX.Req();
					YXMessage message = new YXMessage();
					data.text = description;
					message.messageData = data;
					message.description = title;
					// request fields: transaction, message, scene
					req.transaction = YXShareUtil.buildTransactionId("text");
					req.message = message;
					// The scene follows the same 1/0 split as the weixin branch, chosen from
					// YIXIN_TIMELINE.
					req.scene = isTimeline ? 1 : 0;
					yixinApi.sendRequest(req);
				} else {
					YXMessage message = new YXMessage();
					SendMessageToYX.Req req = new SendMessageToYX.Req();
					YXWebPageMessageData data = new YXWebPageMessageData();
					data.webPageUrl = url;
					message.messageData = data;
					message.title = title;
					message.description = description;
					message.thumbData = thumbData;
					req.transaction = YXShareUtil.buildTransactionId("webpage");
					req.message = message;
					req.scene = isTimeline ? 1 : 0;
					yixinApi.sendRequest(req);
				}
			} else if (success) {
				YXMessage message = new YXMessage();
				SendMessageToYX.Req req = new SendMessageToYX.Req();
				YXImageMessageData data = new YXImageMessageData();
				data.imagePath = imagePath;
				message.messageData = data;
				message.thumbData = thumbData;
				req.transaction = YXShareUtil.buildTransactionId("img");
				req.message = message;
				req.scene = isTimeline ? 1 : 0;
				yixinApi.sendRequest(req);
			}
		}
	}

	public ShareTask(Context context, String title, String description,
			String url, ShareType channel) {
		contextRef = new WeakReference<Context>(context);
		this.title = title;
		this.description = description;
		this.url = url;
		this.channel = channel;
		// Title, description and url are kept for the link request; the image path still comes
		// from execute's argument.
		isLinkShare = true;
		// The isWeixin field initializer runs before this constructor body, so this assignment
		// decides its value.
		isWeixin = channel == ShareType.WEIXIN
				|| channel == ShareType.WEIXIN_TIMELINE;
	}

	/**
	 * Image-mode constructor: title, description and url stay null.
	 */
	public ShareTask(Context context, ShareType channel) {
		contextRef = new WeakReference<Context>(context);
		this.channel = channel;
		isLinkShare = false;
		isWeixin = channel == ShareType.WEIXIN
				|| channel == ShareType.WEIXIN_TIMELINE;
	}

	@Override
	protected final void onPreExecute() {
		// The API objects are created only while the context is still reachable, before
		// doInBackground starts.
		Context context = (Context) contextRef.get();
		if (context != null) {
			if (isWeixin) {
				weixinApi = WXShareUtil.createWXApi(context);
			} else {
				yixinApi = YXAPIFactory.createYXAPI(context, "YOUR_YIXIN_APP_ID");
				// The app is registered before onPostExecute sends any request through this API.
				yixinApi.registerApp();
			}

			final String shareStart = "图片准备中，请稍后...";
			// Only image mode shows the "preparing" toast, since link mode has no image to
			// prepare.
			if (!isLinkShare) {
				Toast.makeText(context, shareStart, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// If true, then weixin
	private boolean isWeixin = true;
}
