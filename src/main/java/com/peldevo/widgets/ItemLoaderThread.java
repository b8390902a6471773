/*
 * Background thread that fetches an item's article body when it has none, stores it on the item,
 * then signals the article view. The request carries the item ID (or the ad redirect address for
 * ads), the section type and a thumbnail code chosen by screen size. StatusApi parses the reply,
 * and article bodies get their video links wrapped. Message 1 goes to view.handler whether the
 * fetch ran, was skipped, returned null or threw an Exception.
 */
package com.peldevo.widgets;

import android.text.TextUtils;
import android.util.Log;

import com.peldevo.pad.api.StatusApi;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

final class ItemLoaderThread extends Thread {
	final ArticleWebView view;
	Item item;

	ItemLoaderThread(final ArticleWebView view, final Item item) {
		super();
		this.view = view;
		this.item = item;
	}

	@Override
	public final void run() {
		try {
			Log.d("wdp", "LoadItem");
			view.getContext();
			// Reads the field once, so every check and write below uses the same item.
			final Item item = this.item;
			// Tweet texts, and items that already have content, skip the request.
			if ((item != null) && (item.getItemType() != ItemType.TWEET_TEXT) && ((item.getArticleContent() == null) || (item.getArticleContent().length() <= 0))) {
				final Map<String, String> argumentMap = new HashMap<String, String>();
				if (item.getItemType() == ItemType.ADS_ARTICLE) {
					argumentMap.put("statusid", item.getAd_redirect_address());
				}
				else {
					argumentMap.put("statusid", item.getItemId());
				}
				if (item.getSectionType() != null) {
					argumentMap.put("sectiontype", String.valueOf(item.getSectionType().value));
				}
				// Thumbnail code: NORMAL screens send "1", LARGE screens send "2", and every other
				// screen type sends "0".
				if (DeviceUtil.getScreenType() == ScreenSize.NORMAL) {
					argumentMap.put("isThumb", "1");
				}
				else if (DeviceUtil.getScreenType() == ScreenSize.LARGE) {
					argumentMap.put("isThumb", "2");
				}
				else {
					argumentMap.put("isThumb", "0");
				}
				final String result = StatusApi.parseArticleContent(item, HttpUtil.httpPostWithRetry("http://api.reader.example/i/status/update.json?key=API_KEY_PLACEHOLDER", argumentMap));
				// A null parse result leaves the item's content unchanged, so ContentHandler then
				// finds it empty and calls setContent().
				if (result != null) {
					String content = result;
					if (!TextUtils.isEmpty(content) && item.getItemType() == ItemType.ARTICLE) {
						content = ContentUtils.wrapVideoLinks(content);
					}
					item.setArticleContent(content);
				}
			}
		}
		catch (final Exception e) {
			Log.e("ArticleWebView", "getItem", e);
		}
		// Sent after the try, so the view's handler gets message 1 even when loading failed or was
		// skipped.
		view.handler.sendEmptyMessage(1);
	}
}
