/*
 * Shares a section, or a given title, text and link, to one ShareType in the background and
 * reports the outcome with toasts. doShare either posts a status through StatusApi for the SINA
 * and QQ weibo channels, or turns the image into a small PNG thumbnail in imageBytes.
 * onPostExecute then sends the webpage to the weixin chat or timeline with that thumbnail. The
 * activity is held weakly, and both UI callbacks do nothing once it has been collected.
 */
package com.peldevo.pad.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.peldevo.pad.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel.ShareType;
import com.peldevo.pad.social.WXShareUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.FileUtil;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ShareUtil;
import com.peldevo.pad.base.ImageCache;

import java.lang.ref.WeakReference;

final class SectionShareTask extends AsyncTask {
	private String imageUrl;
	private String shareText;
	private String webUrl;
	private String title;
	/**
	 * Written by doShare on the worker thread and read in onPostExecute, which AsyncTask runs
	 * after doInBackground returns.
	 */
	byte imageBytes[];
	private ShareType channel;
	private WeakReference activityRef;

	@Override
	protected final Object doInBackground(Object array[]) {
		return doShare();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean) result;
		Activity activity = (Activity) activityRef.get();
		if (activity == null) {
			return;
		}
		// For the weibo channels success means the post was already made, so they fall through to
		// the success toast at the end.
		if (!success) {
			ActivityNavigator.showToast(R.string.share_fail, activity);
		} else {
			IWXAPI api = WXShareUtil.createWXApi(activity);
			if (channel == ShareType.WEIXIN) {
				if (WXShareUtil.isWXAppInstalled2(activity)) {
					WXShareUtil.shareWebpage(api, webUrl, title, shareText,
							imageBytes, false);
				} else {
					ActivityNavigator.showToast(R.string.uninstall_weixin,
							activity);
				}
				return;
			}

			if (channel == ShareType.WEIXIN_TIMELINE) {
				if (WXShareUtil.isWXAppInstalled2(activity)) {
					// Timeline sharing needs a separate support check besides the app being
					// installed.
					if (WXShareUtil.isWXTimelineSupported(activity)) {
						WXShareUtil.shareWebpage(api, webUrl, title, shareText,
								imageBytes, true);
					} else {
						ActivityNavigator.showToast(
								R.string.unsupport_weixin_timeline, activity);
					}
				} else {
					ActivityNavigator.showToast(R.string.uninstall_weixin,
							activity);
				}
				return;
			}

			ActivityNavigator.showToast(R.string.share_success, activity);
			return;
		}
	}

	public SectionShareTask(Activity activity, Section section,
			ShareType channel) {
		shareText = section.getShareSectionContent();
		this.channel = channel;
		activityRef = new WeakReference(activity);
		webUrl = section.getSectionWebUrl();
		title = section.getTitle();

		imageUrl = section.getAvatar();
		// Only null is replaced by the default image; an empty avatar string is kept.
		if (imageUrl == null) {
			imageUrl = "http://static.newsreader.example/client/tag/images/default-android.png";
		}
	}

	public SectionShareTask(Activity activity, String title, String shareText,
			String webUrl, String imageUrl, ShareType channel) {
		this.channel = channel;
		activityRef = new WeakReference(activity);
		this.title = title;
		this.shareText = shareText;
		this.webUrl = webUrl;
		this.imageUrl = imageUrl;

		if (this.imageUrl == null) {
			this.imageUrl = "http://static.newsreader.example/client/tag/images/default-android.png";
		}
	}

	@Override
	protected final void onPreExecute() {
		Activity activity = (Activity) activityRef.get();
		if (activity != null) {
			ActivityNavigator.showToastText("分享中...", activity);
		}
	}

	private Boolean doShare() {
		// The download result is used only by the weixin branch; the weibo branches read the image
		// URL or cache file directly.
		boolean downloaded = HttpUtil.downloadIfMissing(imageUrl);

		try {
			if (channel == ShareType.SINA_WEIBO) {
				return StatusApi.postStatus(ShareUtil
						.findSection(SectionType.SINA), shareText, null, imageUrl);
			}

			if (channel == ShareType.QQ_WEIBO) {
				return StatusApi.postStatus(ShareUtil
						.findSection(SectionType.QQ), shareText, FileUtil
						.readFileBytes(ImageCache.getInstance().getCacheFile(
								imageUrl)), null);
			} else {
				if (downloaded) {
					String cachedPath = ImageCache.getInstance().getFilePath(
							imageUrl);
					if (TextUtils.isEmpty(cachedPath)) {
						return false;
					}
					Bitmap source = ImageHelper.decodeFileSampled(cachedPath, 100,
							100);
					if (source == null) {
						return false;
					}
					// Thumbnails must stay under 30 KB: the image is decoded sampled to about
					// 100x100, scaled to 80x80 when it reaches 30,720 bytes, and to 60x60 if that
					// is still too big.
					if (ImageHelper.getBitmapByteSize(source) >= 30 * 1024) {
						Bitmap thumbBitmap = Bitmap.createScaledBitmap(source, 80,
								80, true);
						if (ImageHelper.getBitmapByteSize(thumbBitmap) >= 30 * 1024) {
							thumbBitmap = Bitmap.createScaledBitmap(source, 60, 60,
									true);
						}
						source = thumbBitmap;
					}
					imageBytes = ImageHelper.bitmapToPngBytes(source);
					if (imageBytes != null && imageBytes.length > 0) {
						return true;
					}
					return false;
				}

				return false;
			}
		} catch (Exception e) {
			e.toString();
		} catch (OutOfMemoryError e) {
			e.toString();
		}
		return false;
	}
}
