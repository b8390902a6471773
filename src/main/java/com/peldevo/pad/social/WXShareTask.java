/*
 * Answers a WeChat GetMessageFromWX request with a webpage message off the UI thread. onPreExecute
 * builds the WeChat API object. doInBackground takes the thumbnail from the image cache, or from
 * the bundled icon when no image key is given, then logs a share event and sends the response
 * under the request's transaction. The Context is held weakly, so the task does not keep it alive.
 */
package com.peldevo.pad.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.peldevo.pad.R;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.util.ImageHelper;

import java.lang.ref.WeakReference;

public final class WXShareTask extends AsyncTask<String, Void, Boolean> {

	private static final int THUMB_SIZE = 100;
	/**
	 * The thumbnail byte limit, 30 × 1024.
	 */
	private static final int THUMB_SIZE_BYTES = 30720;

	private WeakReference<Context> contextRef;
	private String title;
	private String description;
	private String url;
	private Bundle extras;
	private IWXAPI wxApi;

	/**
	 * params[0] is an ImageCache key. When it is null or empty, the bundled share icon is used
	 * instead.
	 */
	@Override
	protected final Boolean doInBackground(String... params) {
		byte[] thumb = null;
		if (params[0] != null && !"".equals(params[0])) {
			Bitmap bmp = ImageHelper.decodeFileSampled(ImageCache.getInstance()
					.getFilePath(params[0]), THUMB_SIZE,
					THUMB_SIZE);
			// If the cached file cannot be decoded, the task returns false and sends nothing.
			if (bmp == null) {
				return false;
			}

			// Shrink the thumbnail from the decoded image while it is too large
			Bitmap scaled = bmp;
			// For example, if the size counts 4 bytes per pixel, a 100×100 bitmap is 40000 bytes,
			// which is over the limit. At 80×80 it is 25600 bytes and is kept. The 60×60 retry
			// also scales from the decoded bitmap, not from the 80×80 one.
			if (ImageHelper.getBitmapByteSize(bmp) >= THUMB_SIZE_BYTES) {
				scaled = Bitmap.createScaledBitmap(bmp, 80, 80, true);
				if (ImageHelper.getBitmapByteSize(scaled) >= THUMB_SIZE_BYTES) {
					scaled = Bitmap.createScaledBitmap(bmp, 60, 60, true);
				}
			}
			thumb = ImageHelper.bitmapToPngBytes(scaled);
		} else {
			// If the Context has already been collected, thumb stays null and the message goes out
			// without a thumbnail.
			Context context = contextRef.get();
			if (context != null) {
				thumb = ImageHelper.bitmapToPngBytes(BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.icon_weixin_share));
			}
		}

		String url = this.url;
		String title = this.title;
		String desc = this.description;
		Bundle extras = this.extras;

		FlurryHelper.logEventResourceParam(R.string.event_share_way,
				R.string.event_share, R.string.event_share_from_wx);

		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = title;
		msg.description = desc;
		msg.thumbData = thumb;
		msg.sdkVer = wxApi.getWXAppSupportAPI();

		// The request is rebuilt from extras so the response carries the same transaction and
		// WeChat can match it to the pending request.
		GetMessageFromWX.Req wxReq = new GetMessageFromWX.Req(extras);
		resp.transaction = wxReq.transaction;
		resp.message = msg;

		wxApi.sendResp(resp);

		return true;
	}

	public WXShareTask(Context context, String title, String description,
			String url, Bundle extras) {
		this.contextRef = new WeakReference<Context>(context);
		this.title = title;
		this.description = description;
		this.url = url;
		this.extras = extras;
	}

	@Override
	protected final void onPreExecute() {
		Context context = contextRef.get();
		if (context != null) {
			wxApi = WXShareUtil.createWXApi(context);
		}
	}
}
