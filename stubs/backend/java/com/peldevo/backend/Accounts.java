package com.peldevo.backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.peldevo.backend.Backend.Answer;
import com.peldevo.backend.Backend.Request;

/** The stand-in's endpoints that keep per-user state: accounts, comments, favourites, posts, feedback. */
final class Accounts {

	private Accounts() {
	}

	static Answer answer(Store s, Request r, String p) throws Exception {
		switch (p) {
		case "user/login.json":
			return login(s, r);
		case "section/syncsections.json":
			return syncSections(s, r);
		case "comments/show.json":
			return comments(s, r);
		case "comments/counts.json":
			return counts(s, r);
		case "statuses/comment.json":
			return comment(s, r);
		case "favorites/getfavorites.json":
		case "favorites/search.json":
			return favorites(s, r, p);
		case "favorites/syncfavorite.json":
		case "favorites/syncdestroyfav.json":
			return syncFavorites(s, r, p.contains("destroy"));
		case "favorites/gettags.json":
			return favTags(s, r);
		case "favorites/update.json":
			return updateFavTags(s, r);
		case "statuses/update.json":
			return post(s, r);
		case "statuses/forward.json":
		case "share/pocket.json":
		case "share/youdao.json":
		case "share/yinxiang.json":
		case "share/evernote.json":
		case "share/douban.json":
			return record(s, r, p);
		case "user/staytime.json":
		case "feedback/errorlogcat.json":
			s.records(p).add(new JSONObject(r.params));
			return Routes.result(true);
		case "feedback/news.json":
			return Answer.text(new JSONObject().put("max_time",
					s.feedback.isEmpty() ? "0" : s.feedback.get(0).getString("time")));
		case "feedback/get.json":
			return feedback(s, r);
		case "feedback/create.json":
			return createFeedback(s, r);
		case "views/version.json":
			return version(s);
		case "status/push.json":
			return push(s, r);
		default:
			return null;
		}
	}

	private static JSONObject profile(JSONObject u) throws JSONException {
		return new JSONObject().put("id", u.getString("id")).put("username", u.getString("username"))
				.put("screen_name", u.getString("screen_name")).put("avatar", u.optString("avatar"))
				.put("type", "2").put("exp", u.optString("exp", "0")).put("coin", u.optString("coin", "0"));
	}

	private static Answer login(Store s, Request r) throws JSONException {
		JSONObject u = s.users.get(r.get("username", ""));
		if (u == null || !u.getString("password").equals(r.get("password"))) {
			return Routes.error("10003");
		}
		return Answer.text(profile(u));
	}

	/**
	 * Keeps the subscriptions of the account the app names: a list it sends replaces the stored one;
	 * without one, the stored list comes back.
	 */
	private static Answer syncSections(Store s, Request r) throws JSONException {
		JSONObject u = s.user(r.account());
		JSONArray sent = r.get("idlist") == null ? null : Routes.decodeList(r.get("idlist"));
		JSONArray list = sent;
		if (u != null) {
			if (sent != null) {
				u.put("sections", sent);
			}
			list = u.getJSONArray("sections");
		}
		JSONArray out = new JSONArray();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject e = list.getJSONObject(i);
			JSONObject section = Routes.section(s, e.optString("sectionid"));
			out.put(new JSONObject().put("sectionid", e.optString("sectionid"))
					.put("sectiontype", e.optInt("sectiontype"))
					.put("section_title", section == null ? e.optString("title") : section.getString("title"))
					.put("screen_name", section == null ? "" : section.getString("title"))
					.put("avatar", section == null ? "" : section.optString("avatar")).put("type", "1"));
		}
		String version = u == null ? "1" : String.valueOf(u.getJSONArray("sections").toString().hashCode());
		return Answer.text(new JSONObject().put("sectionversion", version).put("data", out));
	}

	private static List<JSONObject> commentsOf(Store s, String statusId) {
		return s.comments.computeIfAbsent(statusId == null ? "" : statusId, k -> new ArrayList<>());
	}

	/**
	 * ctype 0: the hot comments (liked ones, most liked first) and the first page of the latest;
	 * 1: the next page of the latest after the cursor next; 2: the next page of hot ones.
	 */
	private static Answer comments(Store s, Request r) throws JSONException {
		List<JSONObject> all = commentsOf(s, r.get("status_id"));
		List<JSONObject> latest = new ArrayList<>(all);
		java.util.Collections.reverse(latest);
		List<JSONObject> hot = new ArrayList<>();
		for (JSONObject c : latest) {
			if (c.getInt("like_num") > 0) {
				hot.add(c);
			}
		}
		hot.sort((a, b) -> Integer.compare(b.optInt("like_num"), a.optInt("like_num")));
		int count = r.getInt("count", 20), from = (int) Routes.parse(r.get("next"), 0);
		String ctype = r.get("ctype", "0");
		JSONObject out = new JSONObject();
		if (!"1".equals(ctype) && !hot.isEmpty()) {
			out.put("hot", slice(hot, "2".equals(ctype) ? from : 0, "2".equals(ctype) ? count : 3));
		}
		if (!"2".equals(ctype)) {
			out.put("data", slice(latest, "1".equals(ctype) ? from : 0, count));
		}
		return Answer.text(out);
	}

	private static JSONObject slice(List<JSONObject> list, int from, int count) throws JSONException {
		int to = Math.min(list.size(), from + count);
		return new JSONObject().put("nextIndex", to < list.size() ? String.valueOf(to) : "")
				.put("comments", new JSONArray(from < to ? list.subList(from, to) : new ArrayList<>()));
	}

	private static Answer counts(Store s, Request r) throws JSONException {
		JSONObject item = s.itemsById.get(r.get("status_id"));
		return Answer.text(new JSONObject().put("comment_count", commentsOf(s, r.get("status_id")).size())
				.put("like_num", item == null ? 0 : item.getInt("likeNum"))
				.put("dislike_num", item == null ? 0 : item.getInt("dislikeNum")));
	}

	private static Answer comment(Store s, Request r) throws JSONException {
		JSONObject u = s.user(r.account());
		if (u == null) {
			return Routes.error("10001");
		}
		String text = r.get("status", "").trim();
		if (text.isEmpty()) {
			return Routes.error("10004");
		}
		List<JSONObject> list = commentsOf(s, r.get("status_id"));
		String id = "c" + s.nextId();
		list.add(new JSONObject().put("id", id).put("time", s.now()).put("comment", text).put("like_num", 0)
				.put("like", false).put("beings", profile(u)));
		JSONObject item = s.itemsById.get(r.get("status_id"));
		if (item != null) {
			item.put("comment_num", String.valueOf(list.size()));
		}
		return Answer.text(new JSONObject().put("result", true).put("id", id));
	}

	/** The favourites of the account (newest first), optionally those under a tag or matching a keyword. */
	private static Answer favorites(Store s, Request r, String p) throws JSONException {
		JSONObject u = s.user(r.account());
		if (u == null) {
			return Answer.text(new JSONArray());
		}
		JSONArray favs = u.getJSONArray("favorites");
		String tag = r.get("tagid"), keyword = r.get("keyword", "").toLowerCase();
		List<JSONObject> list = new ArrayList<>();
		for (int i = favs.length() - 1; i >= 0; i--) {
			JSONObject f = favs.getJSONObject(i);
			JSONObject item = s.itemsById.get(f.getString("status_id"));
			if (item == null || (tag != null && !tag.isEmpty() && !tagged(u, tag, f.getString("status_id")))
					|| !item.getString("title").toLowerCase().contains(keyword)) {
				continue;
			}
			list.add(new JSONObject(item.toString()).put("fav_time", f.getLong("time")));
		}
		if (p.contains("search")) {
			int count = r.getInt("count", 25), from = r.getInt("pi", 0) * count;
			return Answer.text(new JSONArray(list.subList(Math.min(from, list.size()), Math.min(list.size(), from + count))));
		}
		return Answer.text(Routes.page(list, r, "fav_time"));
	}

	private static boolean tagged(JSONObject u, String tagId, String statusId) throws JSONException {
		JSONObject tags = u.getJSONObject("tags");
		for (String name : tags.keySet()) {
			JSONObject t = tags.getJSONObject(name);
			if (t.getString("tagId").equals(tagId) && t.getJSONArray("items").toString().contains("\"" + statusId + "\"")) {
				return true;
			}
		}
		return false;
	}

	private static Answer syncFavorites(Store s, Request r, boolean destroy) throws JSONException {
		JSONObject u = s.user(r.account());
		if (u == null) {
			return Routes.error("10001");
		}
		JSONArray favs = u.getJSONArray("favorites");
		JSONArray sent = Routes.decodeList(r.get("idlist"));
		for (int i = 0; i < sent.length(); i++) {
			JSONObject e = sent.getJSONObject(i);
			for (int j = favs.length() - 1; j >= 0; j--) {
				if (favs.getJSONObject(j).getString("status_id").equals(e.getString("status_id"))) {
					favs.remove(j);
				}
			}
			if (!destroy) {
				favs.put(new JSONObject().put("status_id", e.getString("status_id"))
						.put("sectionid", e.optString("sectionid")).put("time", e.optLong("time", s.now())));
			}
		}
		return Routes.result(true);
	}

	/** The account's tags, with "isFav" telling whether the article doings_id is under each. */
	private static Answer favTags(Store s, Request r) throws JSONException {
		JSONObject u = s.user(r.account());
		if (u == null) {
			return Answer.text("null");
		}
		JSONObject tags = u.getJSONObject("tags");
		JSONArray out = new JSONArray();
		String doing = r.get("doings_id");
		for (String name : tags.keySet()) {
			JSONObject t = tags.getJSONObject(name);
			JSONArray items = t.getJSONArray("items");
			out.put(new JSONObject().put("tagId", t.getString("tagId")).put("name", name)
					.put("num", String.valueOf(items.length()))
					.put("isFav", String.valueOf(doing != null && items.toString().contains("\"" + doing + "\""))));
		}
		return Answer.text(out);
	}

	/** Puts the article doings_id under exactly the comma-separated tags given (new tags are made). */
	private static Answer updateFavTags(Store s, Request r) throws JSONException {
		JSONObject u = s.user(r.account());
		if (u == null) {
			return Routes.error("10001");
		}
		JSONObject tags = u.getJSONObject("tags");
		String doing = r.get("doings_id", "");
		List<String> wanted = new ArrayList<>();
		for (String name : r.get("tags", "").split(",")) {
			if (!name.trim().isEmpty()) {
				wanted.add(name.trim());
			}
		}
		for (String name : wanted) {
			if (!tags.has(name)) {
				tags.put(name, new JSONObject().put("tagId", "t" + s.nextId()).put("items", new JSONArray()));
			}
		}
		for (String name : tags.keySet()) {
			JSONArray items = tags.getJSONObject(name).getJSONArray("items");
			for (int i = items.length() - 1; i >= 0; i--) {
				if (items.getString(i).equals(doing)) {
					items.remove(i);
				}
			}
			if (wanted.contains(name)) {
				items.put(doing);
			}
		}
		return Routes.result(true);
	}

	/** A status posted to sections (idlist): kept, and shown as a new article in each own section. */
	static Answer post(Store s, Request r) throws JSONException {
		String status = r.get("status", "").trim();
		if (status.isEmpty()) {
			return Routes.error("10004");
		}
		JSONObject record = new JSONObject(r.params).put("picture", r.file == null ? 0 : r.file.length);
		s.records("statuses/update.json").add(record);
		for (String id : r.get("idlist", "").split(",")) {
			if (s.sections.containsKey(id)) {
				s.publish(id, status.length() > 30 ? status.substring(0, 30) : status, status);
			}
		}
		return Routes.result(true);
	}

	private static Answer record(Store s, Request r, String p) throws JSONException {
		if (r.get("sectionid", "").isEmpty() || "null".equals(r.get("sectionid"))) {
			return Routes.error("10001");
		}
		s.records(p).add(new JSONObject(r.params).put("picture", r.file == null ? 0 : r.file.length));
		return Routes.result(true);
	}

	private static Answer feedback(Store s, Request r) throws JSONException {
		if (s.feedback.isEmpty()) {
			return Answer.text("null");
		}
		long maxid = Routes.parse(r.get("maxid"), Long.MAX_VALUE);
		JSONArray out = new JSONArray();
		for (JSONObject f : s.feedback) {
			if (Long.parseLong(f.getString("id")) < maxid && out.length() < r.getInt("count", 10)) {
				out.put(f);
			}
		}
		return Answer.text(out);
	}

	/** A new feedback thread, answered at once by the support desk with a reply that quotes it. */
	private static Answer createFeedback(Store s, Request r) throws JSONException {
		String content = r.get("content", "").trim();
		if (content.isEmpty()) {
			return Routes.error("10004");
		}
		JSONObject u = s.user(r.account());
		String time = String.valueOf(s.nextId());
		JSONObject user = new JSONObject().put("id", u == null ? "0" : u.getString("id"))
				.put("username", u == null ? r.get("contact", "") : u.getString("screen_name")).put("avatar", "");
		JSONObject desk = s.data.getJSONObject("support");
		JSONObject reply = new JSONObject().put("id", String.valueOf(s.nextId())).put("time", time)
				.put("content", desk.getString("reply").replace("{content}", content))
				.put("user", new JSONObject().put("id", "support").put("username", desk.getString("name")).put("avatar", ""));
		s.feedback.add(0, new JSONObject().put("id", time).put("time", time).put("content", content)
				.put("contact", r.get("contact", "")).put("user", user).put("reply", new JSONArray().put(reply)));
		return Answer.text(new JSONObject().put("time", time));
	}

	/** "ok" while the app's version code is the newest in the data, else that version's record. */
	private static Answer version(Store s) throws JSONException {
		JSONObject v = s.data.optJSONObject("app_version");
		return v == null ? Answer.text("\"ok\"") : Answer.text(v);
	}

	/** The next push message after sinceid, or an empty object when none is left. */
	private static Answer push(Store s, Request r) throws JSONException {
		JSONArray pushes = s.data.getJSONArray("pushes");
		int since = (int) Routes.parse(r.get("sinceid"), 0);
		for (int i = 0; i < pushes.length(); i++) {
			JSONObject p = pushes.getJSONObject(i);
			if (p.getInt("next_index") > since) {
				JSONObject out = new JSONObject(p.toString()).put("time", s.now());
				JSONObject doings = out.getJSONObject("redirect").optJSONObject("doings");
				if (doings != null) {
					// The message points at the newest article of its section.
					doings.put("id", s.items.get(doings.getString("section_id")).get(0).getString("id"));
				}
				return Answer.text(out);
			}
		}
		return Answer.text(new JSONObject());
	}
}
