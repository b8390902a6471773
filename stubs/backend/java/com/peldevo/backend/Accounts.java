package com.peldevo.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
		case "user/show.json":
			JSONObject me = s.user(r.account());
			return me == null ? Routes.error("10001") : Answer.text(profile(me));
		case "user/snslogin.json":
			return snsLogin(s, r);
		case "user/register.json":
			return register(s, r);
		case "user/avatar.json":
			return avatar(s, r);
		case "user/reward.json":
			return reward(s, r);
		case "user/finduserid.json":
			return findUser(s, r);
		case "share/addaccount.json":
			JSONObject sns = snsProfile(s, r.getInt("sectiontype", 0), r.get("secret", ""));
			if (sns != null) {
				// the token the network issued, valid for posting until it expires (tests drop it)
				s.records("sns/tokens").add(new JSONObject().put("token", sns.getString("section_id")));
			}
			return Answer.text(new JSONObject().put("list", sns == null ? new JSONArray() : new JSONArray().put(new JSONObject()
					.put("section_id", sns.getString("section_id")).put("title", sns.getString("screen_name"))
					.put("avatar", sns.getString("avatar")))));
		case "account/addsecret.json":
		case "account/addsection.json":
		case "account/unbind.json":
		case "account/follow.json":
		case "account/list.json":
		case "article/synctags.json":
			return account(s, r, p);
		case "friendships/friends.json":
		case "friendships/followers.json":
			return friends(s, r, p.contains("followers"));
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
			return Answer.text(new JSONObject().put("max_time", String.valueOf(feedbackTime(s))));
		case "feedback/get.json":
			return feedback(s, r);
		case "feedback/create.json":
			return createFeedback(s, r);
		case "views/version.json":
			return version(s, r);
		case "status/push.json":
			return push(s, r);
		default:
			return null;
		}
	}

	private static JSONObject profile(JSONObject u) throws JSONException {
		return new JSONObject().put("id", u.getString("id")).put("username", u.getString("username"))
				.put("screen_name", u.getString("screen_name")).put("avatar", u.optString("avatar"))
				.put("type", "2").put("exp", u.optString("exp", "0")).put("coin", u.optString("coin", "0"))
				.put("section_id", u.getString("id")).put("section_type", 3);
	}

	/** The account bound to a social network token, or null. */
	private static JSONObject owner(Store s, int type, String token) throws JSONException {
		for (JSONObject u : s.users.values()) {
			JSONObject a = bound(u, type);
			if (a != null && a.getString("section_id").equals(token)) {
				return u;
			}
		}
		return null;
	}

	/** The account's binding of an outside service type, or null. */
	private static JSONObject bound(JSONObject u, int type) throws JSONException {
		JSONArray accounts = u.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getInt("section_type") == type) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * The profile a social network (data "sns") shows for a token: the one bound to it, else a name
	 * made from the token. Null for an empty token or a type that is no social network.
	 */
	private static JSONObject snsProfile(Store s, int type, String token) throws JSONException {
		JSONObject owner = owner(s, type, token), sns = s.data.getJSONObject("sns").optJSONObject(String.valueOf(type));
		if (owner != null) {
			return new JSONObject(bound(owner, type).toString());
		}
		return sns == null || token.isEmpty() ? null : new JSONObject().put("section_type", type).put("section_id", token)
				.put("screen_name", sns.getString("name") + (token.hashCode() & 0xfff)).put("avatar", sns.getString("avatar"))
				.put("secret", "");
	}

	/** Logs in with a social network token: the account bound to it, or a new one made for it. */
	private static Answer snsLogin(Store s, Request r) throws JSONException {
		int type = r.getInt("sectiontype", 0);
		JSONObject sns = snsProfile(s, type, r.get("token", ""));
		if (sns == null) {
			return Answer.text(new JSONObject());
		}
		JSONObject u = owner(s, type, r.get("token"));
		if (u == null) {
			u = s.addUser(new JSONObject().put("username", "sns" + type + "_" + r.get("token"))
					.put("screen_name", sns.getString("screen_name")).put("avatar", sns.getString("avatar")));
			u.getJSONArray("accounts").put(new JSONObject(sns.toString()).put("secret", r.get("secret", "")));
		}
		sns.remove("secret");
		return Answer.text(new JSONObject().put("user", profile(u)).put("section", sns));
	}

	/** A new account for an unused e-mail address, with the uploaded avatar if any. */
	private static Answer register(Store s, Request r) throws JSONException {
		String email = r.get("email", "").trim(), password = r.get("password", "");
		if (email.indexOf('@') < 1 || password.isEmpty()) {
			return Routes.result(false);
		}
		if (s.users.containsKey(email)) {
			return Routes.error("10002");
		}
		JSONObject u = s.addUser(new JSONObject().put("username", email).put("password", password)
				.put("screen_name", email.substring(0, email.indexOf('@'))).put("exp", "0").put("coin", "0"));
		u.put("avatar", r.file == null || r.file.length == 0 ? "" : keep(s, u, r.file));
		return Routes.result(true);
	}

	/** Keeps an uploaded avatar and serves it at a new URL; without a file, the current URL comes back. */
	private static Answer avatar(Store s, Request r) throws JSONException {
		JSONObject u = s.user(r.account());
		if (u == null) {
			return Routes.error("10001");
		}
		if (r.file != null && r.file.length > 0) {
			u.put("avatar", keep(s, u, r.file));
		}
		return Answer.text(new JSONObject().put("avatar", u.optString("avatar")));
	}

	private static String keep(Store s, JSONObject u, byte[] png) throws JSONException {
		String path = "/avatar/" + u.getString("id") + "_" + s.nextId() + ".png";
		s.files.put(path, png);
		return "http://static.reader.example" + path;
	}

	/** Gives count coins of the account to the section (to its user, when it is one); a short balance is refused. */
	private static Answer reward(Store s, Request r) throws JSONException {
		JSONObject u = s.user(r.account()), to = s.user(r.get("sectionid"));
		if (u == null) {
			return Routes.error("10001");
		}
		int count = r.getInt("count", 0), coin = Integer.parseInt(u.optString("coin", "0"));
		if (count <= 0 || count > coin) {
			return Routes.error("10002");
		}
		u.put("coin", String.valueOf(coin - count));
		if (to != null && to != u) {
			to.put("coin", String.valueOf(Integer.parseInt(to.optString("coin", "0")) + count));
		}
		s.records("user/reward.json").add(new JSONObject(r.params));
		return Answer.text(new JSONObject().put("result", true).put("coin", u.getString("coin")));
	}

	/** A user ("2") or section ("1") as the user lists show it, or null. */
	private static JSONObject card(Store s, String id) throws JSONException {
		JSONObject u = s.user(id), section = s.sections.get(id);
		if (u != null) {
			return new JSONObject().put("id", u.getString("id")).put("screen_name", u.getString("screen_name"))
					.put("avatar", u.optString("avatar")).put("type", "2");
		}
		return section == null ? null : new JSONObject().put("id", id).put("screen_name", section.getString("title"))
				.put("avatar", section.optString("avatar")).put("type", "1");
	}

	/** The user or section whose shown name is username. */
	private static Answer findUser(Store s, Request r) throws JSONException {
		String name = r.get("username", "");
		for (JSONObject u : s.users.values()) {
			if (name.equals(u.getString("screen_name"))) {
				return Answer.text(card(s, u.getString("id")));
			}
		}
		for (JSONObject section : s.sections.values()) {
			if (name.equals(section.getString("title"))) {
				return Answer.text(card(s, section.getString("section_id")));
			}
		}
		return Routes.error("10004");
	}

	/**
	 * The account's outside services (addsecret, addsection, unbind of a type; list), followed
	 * sections and users (follow) and article tags (synctags, idlist in order).
	 */
	private static Answer account(Store s, Request r, String p) throws JSONException {
		JSONObject u = s.user(p.contains("synctags") ? r.get("token", r.account()) : r.account());
		if (u == null) {
			return Routes.error("10001");
		}
		JSONArray accounts = u.getJSONArray("accounts"), following = u.getJSONArray("following");
		int type = r.getInt("sectiontype", 0);
		String id = r.get("sectionid", "");
		switch (p) {
		case "account/list.json":
			return Answer.text(new JSONObject().put("list", accounts));
		case "account/follow.json":
			if (!id.isEmpty() && !following.toString().contains("\"" + id + "\"")) {
				following.put(id);
				JSONObject section = s.sections.get(id);
				if (section != null) {
					section.put("fans_num", String.valueOf(section.optInt("fans_num") + 1));
				}
			}
			break;
		case "article/synctags.json":
			u.put("article_tags", new JSONArray(r.get("idlist", "").isEmpty() ? new String[0] : r.get("idlist").split(",")));
			break;
		default:
			for (int i = accounts.length() - 1; i >= 0; i--) {
				if (accounts.getJSONObject(i).getInt("section_type") == type) {
					accounts.remove(i);
				}
			}
			if (!p.contains("unbind")) {
				accounts.put(new JSONObject().put("section_type", type).put("section_id", id)
						.put("secret", r.get("secret", "")).put("screen_name", r.get("screen_name", ""))
						.put("avatar", r.get("avatar", "")));
			}
		}
		return Routes.result(true);
	}

	/** The users and sections a user or section follows (friends) or the users following it; pi is the offset. */
	private static Answer friends(Store s, Request r, boolean followers) throws JSONException {
		JSONObject target = s.user(r.get("userid", r.get("sectionid", "")));
		String id = target == null ? r.get("userid", r.get("sectionid", "")) : target.getString("id");
		List<JSONObject> list = new ArrayList<>();
		if (followers) {
			for (JSONObject u : s.users.values()) {
				if (u.getJSONArray("following").toString().contains("\"" + id + "\"")) {
					list.add(card(s, u.getString("id")));
				}
			}
		} else if (target != null) {
			JSONArray following = target.getJSONArray("following");
			for (int i = 0; i < following.length(); i++) {
				JSONObject card = card(s, following.getString(i));
				if (card != null) {
					list.add(card);
				}
			}
		}
		int from = r.getInt("pi", 0), to = Math.min(list.size(), from + r.getInt("count", 20));
		return Answer.text(new JSONObject().put("list", new JSONArray(from < to ? list.subList(from, to) : new ArrayList<>())));
	}

	private static Answer login(Store s, Request r) throws JSONException {
		JSONObject u = s.users.get(r.get("username", ""));
		if (u == null || !u.has("password") || !u.getString("password").equals(r.get("password"))) {
			// no user: the app reports a wrong user name or password
			return Answer.text("null");
		}
		return Answer.text(profile(u));
	}

	/**
	 * Keeps the subscriptions of the account the app names. A list sent with the account's current
	 * version replaces the stored one; sent without it (first sync, sign-in) it is merged into the
	 * stored one (stored entries first). Without a list, the stored list comes back. Entries with a
	 * parentid come back inside their parent's SubSection.
	 */
	private static Answer syncSections(Store s, Request r) throws JSONException {
		JSONObject u = s.user(r.account());
		JSONArray sent = r.get("idlist") == null ? null : Routes.decodeList(r.get("idlist"));
		JSONArray list = sent;
		if (u != null) {
			JSONArray stored = u.getJSONArray("sections");
			if (sent != null && String.valueOf(stored.toString().hashCode()).equals(r.get("sectionversion"))) {
				u.put("sections", sent);
			} else if (sent != null) {
				for (int i = 0; i < sent.length(); i++) {
					if (!has(stored, sent.getJSONObject(i))) {
						stored.put(sent.getJSONObject(i));
					}
				}
			}
			list = u.getJSONArray("sections");
		}
		JSONArray out = new JSONArray();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject e = list.getJSONObject(i);
			if (e.has("parentid")) {
				continue;
			}
			JSONArray subs = new JSONArray();
			for (int j = 0; j < list.length(); j++) {
				if (e.optString("sectionid").equals(list.getJSONObject(j).optString("parentid", null))) {
					subs.put(entry(s, list.getJSONObject(j)));
				}
			}
			out.put(subs.length() == 0 ? entry(s, e) : entry(s, e).put("SubSection", new JSONObject().put("data", subs)));
		}
		String version = u == null ? "1" : String.valueOf(u.getJSONArray("sections").toString().hashCode());
		return Answer.text(new JSONObject().put("sectionversion", version).put("data", out));
	}

	/** The name the catalogue's "other" page gives a social network type. */
	private static String network(Store s, int type) throws JSONException {
		String id = type == 4 ? "sina" : type == 5 ? "qq" : type == 9 ? "renren" : "";
		JSONArray sns = s.data.getJSONObject("other").getJSONArray("sns");
		for (int i = 0; i < sns.length(); i++) {
			if (sns.getJSONObject(i).getString("id").equals(id)) {
				return sns.getJSONObject(i).getString("title");
			}
		}
		return "";
	}

	private static boolean has(JSONArray list, JSONObject e) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			if (o.optString("sectionid").equals(e.optString("sectionid")) && o.optInt("sectiontype") == e.optInt("sectiontype")) {
				return true;
			}
		}
		return false;
	}

	/** One synced entry, named as the catalogue or the social network shows it. */
	private static JSONObject entry(Store s, JSONObject e) throws JSONException {
		JSONObject section = Routes.section(s, e.optString("sectionid"));
		JSONObject sns = section == null ? snsProfile(s, e.optInt("sectiontype"), e.optString("sectionid")) : null;
		String title = section != null ? section.getString("title") : sns != null ? network(s, e.optInt("sectiontype")) : e.optString("title");
		return new JSONObject().put("sectionid", e.optString("sectionid")).put("sectiontype", e.optInt("sectiontype"))
				.put("section_title", title).put("screen_name", sns != null ? sns.getString("screen_name") : title)
				.put("avatar", section != null ? section.optString("avatar") : sns != null ? sns.getString("avatar") : "").put("type", "1");
	}

	private static List<JSONObject> commentsOf(Store s, String statusId) {
		return s.comments.computeIfAbsent(statusId == null ? "" : statusId, k -> new ArrayList<>());
	}

	/**
	 * ctype 0: the hot comments (liked ones, most liked first) and the first page of the latest;
	 * 1: the next page of the latest after the comment whose id is the cursor next; 2: the next page
	 * of hot ones from the offset next. "like" tells whether the asker liked the comment.
	 */
	private static Answer comments(Store s, Request r) throws JSONException {
		String me = liker(r);
		List<JSONObject> latest = new ArrayList<>();
		for (JSONObject c : commentsOf(s, r.get("status_id"))) {
			JSONObject shown = new JSONObject(c.toString()).put("like", likedBy(c, me));
			shown.remove("likers");
			latest.add(0, shown);
		}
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
			JSONObject page = slice(hot, "2".equals(ctype) ? from : 0, "2".equals(ctype) ? count : 3, false);
			// The app shows a "more" row for any hot cursor, so none is sent after the last.
			if (page.getString("nextIndex").isEmpty()) {
				page.remove("nextIndex");
			}
			out.put("hot", page);
		}
		if (!"2".equals(ctype)) {
			int after = 0;
			while ("1".equals(ctype) && after++ < latest.size() && !latest.get(after - 1).getString("id").equals(r.get("next"))) {
			}
			out.put("data", slice(latest, after, count, true));
		}
		return Answer.text(out);
	}

	/** A page of the list; its cursor is the last comment's id (byId) or the offset after it, "" at the end. */
	private static JSONObject slice(List<JSONObject> list, int from, int count, boolean byId) throws JSONException {
		int to = Math.min(list.size(), from + count);
		return new JSONObject().put("nextIndex", to >= list.size() ? "" : byId ? list.get(to - 1).getString("id") : String.valueOf(to))
				.put("comments", new JSONArray(from < to ? list.subList(from, to) : new ArrayList<>()));
	}

	/** Who likes a comment: the account, else the device. */
	static String liker(Request r) {
		return r.account() != null ? r.account() : r.get("udid", "");
	}

	static boolean likedBy(JSONObject comment, String liker) throws JSONException {
		JSONArray likers = comment.optJSONArray("likers");
		for (int i = 0; likers != null && i < likers.length(); i++) {
			if (likers.getString(i).equals(liker)) {
				return true;
			}
		}
		return false;
	}

	private static Answer counts(Store s, Request r) throws JSONException {
		JSONObject item = s.itemsById.get(r.get("status_id"));
		return Answer.text(new JSONObject().put("comment_count", commentsOf(s, r.get("status_id")).size())
				.put("like_num", item == null ? 0 : item.getInt("likeNum"))
				.put("dislike_num", item == null ? 0 : item.getInt("dislikeNum")));
	}

	/**
	 * Posts as the account, or for Sina, QQ and Renren articles as the network profile of the token
	 * sent in sectionid. An empty text is refused, the same text twice by one author is error 10004.
	 */
	private static Answer comment(Store s, Request r) throws JSONException {
		int type = r.getInt("sectiontype", 0);
		JSONObject u = s.user(r.account()), sns = type == 4 || type == 5 || type == 9 ? snsProfile(s, type, r.get("sectionid", "")) : null;
		if (u == null && sns == null) {
			return Routes.error("10001");
		}
		JSONObject beings = sns == null ? profile(u) : new JSONObject().put("id", sns.getString("section_id"))
				.put("screen_name", sns.getString("screen_name")).put("avatar", sns.getString("avatar")).put("type", "1");
		String text = r.get("status", "").trim();
		if (text.isEmpty()) {
			return Routes.result(false);
		}
		List<JSONObject> list = commentsOf(s, r.get("status_id"));
		for (JSONObject c : list) {
			if (c.getString("comment").equals(text) && c.getJSONObject("beings").getString("id").equals(beings.getString("id"))) {
				return Routes.error("10004");
			}
		}
		String id = "c" + s.nextId();
		list.add(new JSONObject().put("id", id).put("time", s.now()).put("comment", text).put("like_num", 0)
				.put("likers", new JSONArray()).put("beings", beings));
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
		// Newest favourite first, as the fav_time cursor (maxid) pages them.
		list.sort((a, b) -> Long.compare(b.optLong("fav_time"), a.optLong("fav_time")));
		if (p.contains("search")) {
			int count = r.getInt("count", 25), from = r.getInt("pi", 0) * count;
			return Answer.text(new JSONArray(list.subList(Math.min(from, list.size()), Math.min(list.size(), from + count))));
		}
		return Answer.text(Routes.page(list, r, "fav_time"));
	}

	/** Whether the favourite is under the tag; the tag "-1" holds the favourites under no tag. */
	private static boolean tagged(JSONObject u, String tagId, String statusId) throws JSONException {
		JSONObject tags = u.getJSONObject("tags");
		boolean any = false;
		for (String name : tags.keySet()) {
			JSONObject t = tags.getJSONObject(name);
			boolean in = t.getJSONArray("items").toString().contains("\"" + statusId + "\"");
			if (in && t.getString("tagId").equals(tagId)) {
				return true;
			}
			any |= in;
		}
		return "-1".equals(tagId) && !any;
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
		JSONArray favs = u.getJSONArray("favorites");
		int untagged = 0;
		for (int i = 0; i < favs.length(); i++) {
			untagged += tagged(u, "-1", favs.getJSONObject(i).getString("status_id")) ? 1 : 0;
		}
		// The list opens with the entry "-1" for the favourites under no tag (the reader's tag dialog drops it).
		JSONArray out = new JSONArray().put(new JSONObject().put("tagId", "-1").put("name", "未分类")
				.put("num", String.valueOf(untagged)).put("isFav", "false"));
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
		for (String id : r.get("idlist", "").split(",")) {
			if (!postable(s, id)) {
				return Routes.error("10001");
			}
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

	/** An id a status can go to: a section, an account, a bound network account or a token still valid. */
	private static boolean postable(Store s, String id) throws JSONException {
		if (s.sections.containsKey(id) || s.user(id) != null) {
			return true;
		}
		for (JSONObject t : s.records("sns/tokens")) {
			if (t.getString("token").equals(id)) {
				return true;
			}
		}
		for (JSONObject u : s.users.values()) {
			JSONArray accounts = u.getJSONArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				if (id.equals(accounts.getJSONObject(i).optString("section_id"))) {
					return true;
				}
			}
		}
		return false;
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

	/** The time of the newest feedback thread or reply, 0 when there is none. */
	private static long feedbackTime(Store s) throws JSONException {
		long max = 0;
		for (JSONObject f : s.feedback) {
			max = Math.max(max, f.getLong("time"));
			JSONArray replies = f.getJSONArray("reply");
			for (int i = 0; i < replies.length(); i++) {
				max = Math.max(max, replies.getJSONObject(i).getLong("time"));
			}
		}
		return max;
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

	/**
	 * "ok" while the version code the app sends is not older than the data's version, else that
	 * version's record with the URL of its package, which is built (and then served) here.
	 */
	private static Answer version(Store s, Request r) throws Exception {
		JSONObject v = s.data.optJSONObject("app_version");
		if (v == null || v.getInt("version_code") <= r.getInt("version", 0)) {
			return Answer.text("\"ok\"");
		}
		String path = "/apk/reader-" + v.getString("version") + ".apk";
		if (!s.files.containsKey(path)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write(("package=com.peldevo.pad versionCode=" + v.getInt("version_code") + " versionName="
						+ v.getString("version") + "\n" + v.getString("description")).getBytes(StandardCharsets.UTF_8));
			}
			s.files.put(path, bytes.toByteArray());
		}
		String url = "http://api.reader.example" + path;
		return Answer.text(new JSONObject().put("version", v.getString("version"))
				.put("description", v.getString("description")).put("download_url", url).put("backup_url", url)
				.put("package_size", String.format("%.1fKB", s.files.get(path).length / 1024.0)));
	}

	/** The next push message after sinceid, or an empty object when none is left. */
	private static Answer push(Store s, Request r) throws JSONException {
		JSONArray pushes = s.data.getJSONArray("pushes");
		int since = (int) Routes.parse(r.get("sinceid"), 0);
		for (int i = 0; i < pushes.length(); i++) {
			JSONObject p = pushes.getJSONObject(i);
			if (p.getInt("next_index") > since) {
				JSONObject out = new JSONObject(p.toString()).put("time", s.now());
				return Answer.text(out);
			}
		}
		return Answer.text(new JSONObject());
	}
}
