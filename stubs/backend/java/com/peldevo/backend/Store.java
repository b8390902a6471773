/*
 * Keeps all server state in public maps that reset fills from the bundled data.json, dating
 * articles backwards from the current time. addItem keeps each section's list newest first and
 * indexes items by id. nextId stays above every article time, so new posts sort ahead of loaded
 * ones and ids double as time cursors.
 */
package com.peldevo.backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's state: the catalogue and articles loaded from backend/data.json, and what
 * the app sends it (accounts, subscriptions, comments, favourites, posts, feedback...).
 */
public final class Store {

	/** The data file as loaded: groups, sections, articles, users, pushes, keywords... */
	public JSONObject data;
	/** Sections by id, in catalogue order. */
	public final Map<String, JSONObject> sections = new LinkedHashMap<>();
	/** Articles of each section, newest first. */
	public final Map<String, List<JSONObject>> items = new HashMap<>();
	/** Every article by id. */
	public final Map<String, JSONObject> itemsById = new HashMap<>();
	/** Users by user name; each holds its password, id, profile, favourites, tags and subscriptions. */
	public final Map<String, JSONObject> users = new LinkedHashMap<>();
	/** Comments per article id, oldest first. */
	public final Map<String, List<JSONObject>> comments = new HashMap<>();
	/** Everything the app posted that is kept as a record: statuses, notes, reports, scores... */
	public final Map<String, List<JSONObject>> records = new HashMap<>();
	/** Feedback threads, newest first. */
	public final List<JSONObject> feedback = new ArrayList<>();
	/** Files the app uploaded (avatars), by the path they are served at. */
	public final Map<String, byte[]> files = new HashMap<>();

	public long now() {
		return System.currentTimeMillis() / 1000;
	}

	private long lastId;

	/** Ids are seconds since the epoch, unique and rising, so the app's id and time cursors agree. */
	public long nextId() {
		lastId = Math.max(lastId + 1, now());
		return lastId;
	}

	Store() throws IOException {
		reset();
	}

	synchronized void reset() throws IOException {
		try (InputStream in = Store.class.getResourceAsStream("/backend/data.json")) {
			data = new JSONObject(new String(Backend.readAll(in), StandardCharsets.UTF_8));
			sections.clear();
			items.clear();
			itemsById.clear();
			users.clear();
			comments.clear();
			records.clear();
			feedback.clear();
			files.clear();
			JSONArray s = data.getJSONArray("sections");
			JSONObject articles = data.getJSONObject("articles");
			long base = now() - 60;
			lastId = base;
			int n = 0;
			for (int i = 0; i < s.length(); i++) {
				JSONObject section = s.getJSONObject(i);
				sections.put(section.getString("section_id"), section);
				items.put(section.getString("section_id"), new ArrayList<>());
				JSONArray list = articles.optJSONArray(section.getString("section_id"));
				for (int j = 0; list != null && j < list.length(); j++) {
					JSONObject a = list.getJSONObject(j);
					// Each article is a minute older than the one before it in the file.
					addItem(section, a, base - 60L * (++n) - 3600L * a.optInt("hours", 0));
				}
			}
			JSONArray u = data.getJSONArray("users");
			for (int i = 0; i < u.length(); i++) {
				addUser(new JSONObject(u.getJSONObject(i).toString()));
			}
			JSONArray pushes = data.getJSONArray("pushes");
			for (int i = 0; i < pushes.length(); i++) {
				// A message of the file names its article by its place in the section's list, newest first.
				JSONObject redirect = pushes.getJSONObject(i).getJSONObject("redirect");
				if (redirect.has("article")) {
					redirect.put("id", items.get(redirect.getString("section_id")).get(redirect.getInt("article")).getString("id"));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Adds an article to a section at the given time and returns it in the app's item form. */
	public JSONObject addItem(JSONObject section, JSONObject a, long time) throws JSONException {
		String id = String.valueOf(time);
		String sectionId = section.getString("section_id");
		String url = "http://www.news.example/" + sectionId + "/" + id + ".html";
		JSONObject link = new JSONObject().put("title", a.getString("title")).put("originalurl", url)
				.put("share_url", url).put("content", a.optString("content"))
				.put("description", a.optString("content").replaceAll("<[^>]*>", ""));
		JSONObject item = new JSONObject().put("section_id", sectionId)
				.put("section_type", section.getInt("section_type")).put("id", id).put("time", time)
				.put("title", a.getString("title")).put("content", a.optString("content"))
				.put("author", a.optString("author")).put("doings_source", section.getString("title"))
				.put("originalurl", url).put("share_url", url).put("comment_num", "0")
				.put("like", false).put("dislike", false).put("likeNum", 0).put("dislikeNum", 0)
				.put("linkcontent", link)
				.put("user", new JSONObject().put("username", a.optString("author", section.getString("title")))
						.put("id", sectionId).put("avatar", section.optString("avatar")).put("type", "1"));
		if (a.has("image")) {
			String img = "http://static.reader.example/img/" + a.getString("image") + ".png";
			item.put("image", new JSONObject().put("originalurl", img).put("width", 320).put("height", 200));
			link.put("imagelist", new JSONArray().put(new JSONObject().put("originalurl", img)));
			// the article page shows its picture, as the source's page does
			link.put("content", "<p><img src=\"" + img + "\"/></p>" + a.optString("content"));
		}
		List<JSONObject> list = items.get(sectionId);
		int at = 0;
		while (at < list.size() && list.get(at).getLong("time") > time) {
			at++;
		}
		list.add(at, item);
		itemsById.put(id, item);
		lastId = Math.max(lastId, time);
		return item;
	}

	/** Publishes a new article in a section now, as the news sources would, and returns its id. */
	public synchronized String publish(String sectionId, String title, String content) throws JSONException {
		return addItem(sections.get(sectionId), new JSONObject().put("title", title).put("content", content), nextId())
				.getString("id");
	}

	/** Publishes an article dated the given time (seconds), e.g. an older one for a section's back pages. */
	public synchronized String publish(String sectionId, String title, String content, long time) throws JSONException {
		return addItem(sections.get(sectionId), new JSONObject().put("title", title).put("content", content), time)
				.getString("id");
	}

	/** Changes one field of a section in the catalogue (String-typed, so tests in the sandbox can call it). */
	public synchronized void edit(String sectionId, String field, Object value) throws JSONException {
		sections.get(sectionId).put(field, value);
	}

	/** Replaces one object or list of the data file by JSON text, or empties it for null (String-typed, for tests). */
	public synchronized void setData(String key, String json) throws JSONException {
		data.put(key, json == null ? JSONObject.NULL : new org.json.JSONTokener(json).nextValue());
	}

	/** A field of a user as JSON text, first replaced by the json given, if any (String-typed, for tests). */
	public synchronized String userField(String username, String field, String json) throws JSONException {
		JSONObject u = users.get(username);
		if (json != null) {
			u.put(field, new org.json.JSONTokener(json).nextValue());
		}
		return String.valueOf(u.opt(field));
	}

	public JSONObject addUser(JSONObject user) throws JSONException {
		if (!user.has("id")) {
			user.put("id", "u" + (users.size() + 1));
		}
		user.put("favorites", new JSONArray()).put("tags", new JSONObject());
		// Subscriptions, bound outside accounts and followed sections or users.
		for (String list : new String[] { "sections", "accounts", "following" }) {
			if (!user.has(list)) {
				user.put(list, new JSONArray());
			}
		}
		users.put(user.getString("username"), user);
		return user;
	}

	/** The user whose id (or name) the app sent, or null. */
	public JSONObject user(String account) throws JSONException {
		if (account == null) {
			return null;
		}
		for (JSONObject u : users.values()) {
			if (account.equals(u.getString("id")) || account.equals(u.getString("username"))) {
				return u;
			}
		}
		return null;
	}

	public List<JSONObject> records(String kind) {
		return records.computeIfAbsent(kind, k -> new ArrayList<>());
	}
}
