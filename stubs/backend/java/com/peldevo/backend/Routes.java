/*
 * Routes each request in a fixed order. Outside-service hosts go to Outside, then uploaded files,
 * then generated images, then the catalogue, article and app-data endpoints, and every other path
 * goes to Accounts. Answers are built from the Store on each call. score, support, ads and
 * ads/track change the Store, so later answers reflect their effect.
 */
package com.peldevo.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.peldevo.backend.Backend.Answer;
import com.peldevo.backend.Backend.Request;

/** The endpoints of the stand-in server: each answer is computed from the request and the store. */
final class Routes {

	private Routes() {
	}

	static Answer answer(Store s, Request r) throws Exception {
		if (r.host.equals("www.instapaper.com") || r.host.endsWith("huaban.com") || r.path.startsWith("/static/share/")
				|| r.host.matches("open\\.t\\.qq\\.com|api\\.weibo\\.com|graph\\.renren\\.com")) {
			return Outside.answer(s, r);
		}
		if (s.files.containsKey(r.path)) {
			s.records("files").add(new JSONObject().put("path", r.path));
			return new Answer(200, "image/png", s.files.get(r.path));
		}
		if (r.path.startsWith("/img/") || r.host.startsWith("static.") || r.host.startsWith("proxy.")) {
			return image(r);
		}
		String p = r.path.replaceFirst("^/i/", "");
		switch (p) {
		// catalogue
		case "subscriber/tags.json":
			return tags(s, r);
		case "subscriber/getsections.json":
			return Answer.text(sectionsOfTag(s, r.get("tagid")));
		case "section/tagkeyword.json":
			return Answer.text(s.data.getJSONArray("keywords"));
		case "section/search.json":
		case "section/userdefined.json":
			return search(s, r);
		case "section/sectiondetail.json":
			return Answer.text(section(s, r.get("sectionid")));
		case "section/recommend.json":
			return recommend(s);
		case "subscriber/other.json":
			return Answer.text(s.data.getJSONObject("other"));
		case "reader/xianguofeed.json":
			return Answer.text(s.data.getJSONArray("folders"));
		case "section/addscore.json":
			return score(s, r);
		// articles
		case "status/get.json":
		case "status/getall.json":
		case "status/hometimeline.json":
		case "status/mentions.json":
			return Answer.text(page(itemsOf(s, r, p), r, "3".equals(r.get("sectiontype")) ? "id" : "time"));
		case "status/update.json":
			return article(s, r);
		case "status/doingsrecommend.json":
			return recommendation(s, r);
		case "statuses/support.json":
			return support(s, r);
		case "inside/getmp4.json":
			return video(s, r);
		// app data
		case "article/tags.json":
			return Answer.text(s.data.getJSONArray("article_tags"));
		case "app/recommend.json":
			return apps(s, r);
		case "ads/get.json":
			return ads(s, r);
		case "ads/track.json":
			s.records(p).add(new JSONObject(r.params).put("time", s.now()));
			return result(true);
		default:
			return Accounts.answer(s, r, p);
		}
	}

	static Answer error(String code) throws JSONException {
		return Answer.text(new JSONObject().put("error_code", code));
	}

	static Answer result(boolean ok) throws JSONException {
		return Answer.text(new JSONObject().put("result", ok));
	}

	private static Answer tags(Store s, Request r) throws JSONException {
		String version = s.data.getString("version");
		if (version.equals(r.get("sectionversion"))) {
			return Answer.text("\"ok\"");
		}
		return Answer.text(new JSONObject().put("sectionversion", version).put("newversion", version)
				.put("data", s.data.getJSONArray("groups")));
	}

	static JSONObject section(Store s, String id) throws JSONException {
		JSONObject section = s.sections.get(id);
		if (section == null) {
			return null;
		}
		return new JSONObject(section.toString()).put("doings_num", String.valueOf(s.items.get(id).size()));
	}

	/**
	 * The sections of a catalogue group (the tagid the app sends is the group's section_id): those
	 * under one of its tags. The rank group lists every section twice: under 131170 by fans, under
	 * 131169 by its newest article.
	 */
	private static JSONArray sectionsOfTag(Store s, String tagId) throws JSONException {
		String tags = "";
		JSONArray groups = s.data.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			if (groups.getJSONObject(i).getString("section_id").equals(tagId)) {
				tags = groups.getJSONObject(i).getJSONArray("tags").toString();
			}
		}
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject section : s.sections.values()) {
			String tag = section.optString("tag_id");
			if (!tag.isEmpty() && (tag.equals(tagId) || tags.contains("\"tag_id\":\"" + tag + "\"") || "11416".equals(tagId))) {
				list.add(section(s, section.getString("section_id")));
			}
		}
		if (!"11416".equals(tagId)) {
			return new JSONArray(list);
		}
		JSONArray out = new JSONArray();
		list.sort((a, b) -> Integer.compare(b.optInt("fans_num"), a.optInt("fans_num")));
		for (JSONObject o : list) {
			out.put(new JSONObject(o.toString()).put("tag_id", "131170"));
		}
		list.sort((a, b) -> Long.compare(newest(s, b), newest(s, a)));
		for (JSONObject o : list) {
			out.put(new JSONObject(o.toString()).put("tag_id", "131169"));
		}
		return out;
	}

	private static long newest(Store s, JSONObject section) {
		List<JSONObject> list = s.items.get(section.optString("section_id"));
		return list.isEmpty() ? 0 : list.get(0).optLong("time");
	}

	/**
	 * Sections whose title, description or tag holds the keyword, a page (pi, count) at a time; for
	 * userdefined.json of a social network type (4, 5, 51) its users (the accounts here) as sections
	 * of that network's own kind (41, 51), their ids joined to the token the app sends.
	 */
	private static Answer search(Store s, Request r) throws JSONException {
		String keyword = r.get("keyword", "").toLowerCase();
		List<JSONObject> found = new ArrayList<>();
		int type = r.getInt("type", -1);
		boolean sns = type == 4 || type == 5 || type == 51;
		for (JSONObject u : sns ? s.users.values() : new ArrayList<JSONObject>()) {
			if (!keyword.isEmpty() && u.getString("screen_name").toLowerCase().contains(keyword)) {
				found.add(new JSONObject().put("section_id", r.get("sectionid", "")).put("id", u.getString("id"))
						.put("section_type", type == 4 ? 41 : 51).put("title", u.getString("screen_name"))
						.put("avatar", u.optString("avatar")).put("fans_num", "0").put("doings_num", "0").put("score", "0")
						.put("description", u.getString("screen_name")));
			}
		}
		for (JSONObject section : sns ? new ArrayList<JSONObject>() : s.sections.values()) {
			String text = (section.getString("title") + " " + section.optString("description") + " "
					+ section.optString("tag_name")).toLowerCase();
			if (!keyword.isEmpty() && text.contains(keyword)) {
				found.add(section(s, section.getString("section_id")).put("is_recommend",
						section.optBoolean("recommend") ? 1 : 0).put("id", section.getString("section_id")));
			}
		}
		int count = r.getInt("count", 25), from = r.getInt("pi", 0) * count;
		if (from >= found.size()) {
			return Answer.text("\"no result\"");
		}
		return Answer.text(new JSONArray(found.subList(from, Math.min(found.size(), from + count))));
	}

	private static Answer recommend(Store s) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject section : s.sections.values()) {
			if (section.optBoolean("recommend")) {
				list.put(section(s, section.getString("section_id")));
			}
		}
		return Answer.text(new JSONObject().put("list", list));
	}

	private static Answer score(Store s, Request r) throws JSONException {
		JSONObject section = s.sections.get(r.get("sectionid"));
		if (section == null) {
			return error("10004");
		}
		List<JSONObject> scores = s.records("score:" + r.get("sectionid"));
		scores.add(new JSONObject().put("score", r.getInt("score", 0)).put("comment",
				java.net.URLDecoder.decode(r.get("comment", ""), StandardCharsets.UTF_8)));
		int sum = 0;
		for (JSONObject o : scores) {
			sum += o.getInt("score");
		}
		section.put("score", String.valueOf(Math.round((float) sum / scores.size())));
		return Answer.text(new JSONObject().put("result", "true"));
	}

	/** The articles a timeline call names: one section, a group's sections, all sections (getall) or the user's. */
	private static List<JSONObject> itemsOf(Store s, Request r, String path) throws JSONException {
		if (path.equals("status/getall.json") || "201".equals(r.get("sectiontype"))) {
			List<JSONObject> all = new ArrayList<>();
			for (List<JSONObject> l : s.items.values()) {
				all.addAll(l);
			}
			all.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
			return all;
		}
		JSONObject owner = "100".equals(r.get("sectiontype")) ? s.user(r.account()) : null;
		if (owner != null) {
			// a group of the account's: the articles of its sub-sections (entries with its parentid)
			List<JSONObject> all = new ArrayList<>();
			JSONArray subs = owner.getJSONArray("sections");
			for (int i = 0; i < subs.length(); i++) {
				if (r.get("sectionid").equals(subs.getJSONObject(i).optString("parentid", null))) {
					all.addAll(s.items.getOrDefault(subs.getJSONObject(i).optString("sectionid"), new ArrayList<>()));
				}
			}
			all.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
			return all;
		}
		JSONObject user = "3".equals(r.get("sectiontype")) ? s.user(r.get("userid", r.get("sectionid"))) : null;
		if (user != null) {
			// a user's timeline: its comments (status_type 1), each with the article it is on
			List<JSONObject> mine = new ArrayList<>();
			for (java.util.Map.Entry<String, List<JSONObject>> e : s.comments.entrySet()) {
				for (JSONObject c : e.getValue()) {
					JSONObject item = s.itemsById.get(e.getKey());
					if (item != null && c.getJSONObject("beings").getString("id").equals(user.getString("id"))) {
						mine.add(new JSONObject().put("id", c.getString("id").substring(1)).put("time", c.getLong("time"))
								.put("content", c.getString("comment")).put("status_type", 1)
								.put("section_id", item.getString("section_id")).put("retweeted_status", item)
								.put("user", new JSONObject().put("id", user.getString("id"))
										.put("username", user.getString("screen_name")).put("avatar", user.optString("avatar")).put("type", "2")));
					}
				}
			}
			mine.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
			return mine;
		}
		List<JSONObject> list = s.items.get(r.get("sectionid"));
		return list == null ? new ArrayList<>() : list;
	}

	/**
	 * One page of a list sorted newest first: older than maxid, or newer than sinceid, at most count.
	 * The cursor is the named field (ids equal times here, so either cursor works).
	 */
	static JSONArray page(List<JSONObject> list, Request r, String field) {
		long maxid = parse(r.get("maxid"), Long.MAX_VALUE), sinceid = parse(r.get("sinceid"), 0);
		int count = r.getInt("count", 25);
		JSONArray out = new JSONArray();
		for (JSONObject o : list) {
			long key = o.optLong(field);
			if (key < maxid && key > sinceid && out.length() < count) {
				out.put(o);
			}
		}
		return out;
	}

	static long parse(String v, long fallback) {
		try {
			return Long.parseLong(v.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** status/update.json: the form's statusid asks for one article's content; a query idlist posts. */
	private static Answer article(Store s, Request r) throws JSONException {
		if (r.get("statusid") == null) {
			return Accounts.post(s, r);
		}
		JSONObject item = s.itemsById.get(r.get("statusid"));
		return Answer.text(item == null ? new JSONArray() : new JSONArray().put(item));
	}

	private static Answer recommendation(Store s, Request r) throws JSONException {
		JSONObject item = s.itemsById.get(r.get("status_id"));
		StringBuilder html = new StringBuilder();
		if (item != null) {
			for (JSONObject o : s.items.get(item.getString("section_id"))) {
				if (o != item && html.length() < 2000) {
					html.append("<a href=\"javascript:XG.viewDetail('").append(o.getString("id")).append('_')
							.append(o.getString("section_id")).append('_').append(o.getInt("section_type"))
							.append("')\">").append(o.getString("title")).append("</a><br/>");
				}
			}
		}
		return Answer.text(html);
	}

	/** Votes on an article (flag 1 up, 0 down) or on a comment (flag 3 with item_id). */
	private static Answer support(Store s, Request r) throws JSONException {
		String flag = r.get("flag", "1");
		if ("3".equals(flag)) {
			// item_id is the article, status_id the comment; each liker counts once.
			for (JSONObject c : s.comments.getOrDefault(r.get("item_id"), new ArrayList<>())) {
				if (c.getString("id").equals(r.get("status_id"))) {
					if (!Accounts.likedBy(c, Accounts.liker(r))) {
						JSONArray likers = c.optJSONArray("likers");
						c.put("like_num", c.getInt("like_num") + 1).put("likers", (likers == null ? new JSONArray() : likers).put(Accounts.liker(r)));
					}
					return Answer.text(new JSONObject().put("result", String.valueOf(c.getInt("like_num"))));
				}
			}
			return error("10004");
		}
		JSONObject item = s.itemsById.get(r.get("status_id"));
		if (item == null) {
			return error("10004");
		}
		String key = "1".equals(flag) ? "likeNum" : "dislikeNum";
		item.put(key, item.getInt(key) + 1).put("1".equals(flag) ? "like" : "dislike", true);
		return Answer.text(new JSONObject().put("result", String.valueOf(item.getInt(key))));
	}

	/** The playable file of an article page the server published (its video), else an empty answer. */
	private static Answer video(Store s, Request r) {
		String url = java.net.URLDecoder.decode(r.get("url", ""), StandardCharsets.UTF_8);
		String mp4 = url.endsWith(".mp4") ? url : "";
		for (JSONObject item : s.itemsById.values()) {
			if (item.optString("originalurl").equals(url)) {
				mp4 = "http://static.reader.example/video/" + item.optString("section_id") + "/" + item.optString("id") + ".mp4";
			}
		}
		return new Answer(200, "text/plain; charset=utf-8", mp4.getBytes(StandardCharsets.UTF_8));
	}

	/** The recommended apps of the data; only the version when the app already has it. */
	private static Answer apps(Store s, Request r) throws JSONException {
		JSONObject apps = s.data.getJSONObject("apps");
		if (apps.getString("version").equals(r.get("recommendversion"))) {
			return Answer.text(new JSONObject().put("version", apps.getString("version")));
		}
		return Answer.text(apps);
	}

	/**
	 * The ads of the data, each shown from an hour ago for a day; the cover-page key is kept. The
	 * key can't be checked against a genuine build here, so, as a licence server's stand-in, the
	 * verdict always refuses.
	 */
	private static Answer ads(Store s, Request r) throws JSONException {
		s.records("ads/xgkey").add(new JSONObject().put("xgkey", r.get("xgkey", "")).put("time", s.now()));
		JSONObject ads = new JSONObject(s.data.getJSONObject("ads").toString());
		for (String kind : ads.keySet()) {
			JSONArray list = ads.optJSONArray(kind);
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject ad = list.getJSONObject(i).put("start_time", s.now() - 3600).put("end_time", s.now() + 86400);
				if (kind.equals("item")) {
					ad.put("time", s.now());
				}
			}
		}
		ads.getJSONObject("adddata").put("start_time", s.now() - 3600).put("end_time", s.now() + 86400);
		return Answer.text(ads.put("ispiracy", true));
	}

	/** Images of articles and avatars: a solid picture whose colour comes from the URL. */
	private static Answer image(Request r) throws IOException {
		String name = r.path + (r.get("u") == null ? "" : r.get("u"));
		if (!name.matches(".*\\.(png|jpg|jpeg|gif)(/\\d+)?$") && r.get("u") == null) {
			return null;
		}
		int w = Math.max(8, Math.min(640, r.getInt("w", 160))), h = Math.max(8, Math.min(640, r.getInt("h", 100)));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Answer(200, "image/png", out.toByteArray());
	}

	static JSONArray decodeList(String base64) throws JSONException {
		if (base64 == null || base64.isEmpty()) {
			return new JSONArray();
		}
		return new JSONArray(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8));
	}
}
