/*
 * Talks to the server about article tags. fetchArticleTags pulls the full tag list, turns each
 * JSON object into an ArticleTag and caches the list through AppStorage. syncTags posts the user's
 * chosen tags back with their token. Both calls log network and parse failures and swallow them,
 * so callers never see an exception and must treat an empty or short list as a possible failure.
 */
package com.peldevo.pad.api;

import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.ArticleTag;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The article tags (tabs) offered by the server and the user's own choice of them.
 */
public final class ArticleTagApi {

	/**
	 * Fetches all article tags and caches them in article_tag.dat. Never null: errors give the
	 * tags read so far.
	 */
	public static ArrayList fetchArticleTags() {
		ArrayList tags = new ArrayList();
		try {
			String json = HttpUtil.httpPostWithRetry("http://api.newsreader.example/i/article/tags.json?key=YOUR_API_KEY", null);
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject tag = array.getJSONObject(i);
				tags.add(new ArticleTag(ContentUtils.getNonNullString(tag, "id"),
						ContentUtils.getNonNullString(tag, "title")));
			}
			// Reached only when every array element parsed, so a partly read list is returned but
			// never cached.
			AppStorage.saveArticleTags(tags);
		} catch (BaseException e) {
			LogUtil.error("Fetch Article Tags Error!", e.toString());
		} catch (JSONException e) {
			LogUtil.error("Parse Article Tags Error!", e.toString());
		}
		return tags;
	}

	/** Sends the user's tags, in order, as a comma-separated id list. */
	public static void syncTags(ArrayList myTags, String token) {
		StringBuilder idlist = new StringBuilder();
		for (Object tag : myTags) {
			// A comma goes before every id but the first, so three tags give "a,b,c" and an empty
			// list sends an empty idlist.
			if (idlist.length() > 0) {
				idlist.append(',');
			}
			idlist.append(((ArticleTag) tag).getTagId());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("idlist", idlist.toString());
		params.put("token", token);
		try {
			HttpUtil.httpPostWithRetry("http://api.newsreader.example/i/article/synctags.json?key=YOUR_API_KEY", params);
		} catch (BaseException e) {
			LogUtil.error("Sync Article Tags Error!", e.toString());
		}
	}
}
