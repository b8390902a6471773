/*
 * Fills an ArticleWebView's page by calling JavaScript functions as messages arrive: what 1 pushes
 * the view's current item, and what 2 reports an error. The view is held weakly and looked up on
 * each message, so a queued message neither keeps it alive nor touches it once it is collected.
 * For what 1, an item without content yields setContent() with no arguments. Otherwise the title,
 * formatted time, names, image-rewritten content and link are packed into one JSON object and
 * passed to setLoadedContent.
 */
package com.peldevo.widgets;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.peldevo.pad.activity.ArticleHelper;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.util.TimeFormatter;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

final class ContentHandler extends Handler {
	private WeakReference viewRef;

	public ContentHandler(ArticleWebView articleWebView) {
		super();
		viewRef = new WeakReference(articleWebView);
	}

	@Override
	public final void handleMessage(final Message msg) {
		ArticleWebView view = (ArticleWebView) viewRef.get();
		if (view != null) {
			Item item = view.item;
			// What 1 matches the empty message ItemLoaderThread sends on view.handler once its
			// fetch ends. With a null item the else-if checks only for what 2, so no script runs.
			if ((1 == msg.what) && (item != null)) {
				if ((item.getArticleContent() == null) || (item.getArticleContent().length() == 0)) {
					view.loadUrl("javascript:setContent()");
					Log.d("wdp", "handleMessage cotent == null " + item.getArticleContent());
				}
				else {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("xgtitle", item.getArticleTitle());
						jsonObject.put("article_date", TimeFormatter.formatTime(item.getTime()));
						String authorName = item.getAuthorName();
						if (authorName == null) {
							authorName = "";
						}
						jsonObject.put("section_name", authorName);
						jsonObject.put("content", ArticleHelper.replaceImageUrls(item.getArticleContent(), view.getContext()));
						Log.d("wdp", "handleMessage cotent != null " + item.getArticleContent());
						String content = item.getArticleAuthorName();
						if (TextUtils.isEmpty(content)) {
							content = "";
						}
						else {
							// A non-empty article author name gets a fixed label in front; an
							// empty or null one becomes "".
							content = "作者：" + content;
						}
						jsonObject.put("author_name", content);
						jsonObject.put("xg_original_url", item.getArticleLink());
					}
					catch (JSONException e) {}
					view.loadUrl("javascript:setLoadedContent(" + jsonObject.toString() + ")");
				}
			}
			else if (2 == msg.what) {
				view.loadUrl("javascript:setContent(\"error\")");
			}
		}
	}
}
