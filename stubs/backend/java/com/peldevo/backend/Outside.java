/*
 * Dispatches each request by host and path to imitated outside services. Saved links, codes,
 * tokens, boards and pins go into Store records and are looked up again on later calls. So
 * authorize must come before the token exchange, and the Huaban token call before boards/ and
 * pins/.
 */
package com.peldevo.backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.peldevo.backend.Backend.Answer;
import com.peldevo.backend.Backend.Request;

/**
 * Stand-ins for the outside services the app calls directly, told apart by host: Instapaper (saved
 * links), Huaban (boards and pins), the note services' sign-in pages and the social networks' OAuth. Their accounts are in data "outside"; what is saved is kept.
 */
final class Outside {

	private Outside() {
	}

	static Answer answer(Store s, Request r) throws JSONException {
		if (r.path.matches("/static/share/\\w+/index\\.php")) {
			return notePage(s, r);
		}
		if (!r.host.contains("instapaper") && !r.host.contains("huaban")) {
			return oauth(s, r);
		}
		switch (r.host + r.path) {
		case "www.instapaper.com/api/authenticate":
			// This stub reads Instapaper credentials only from the Basic authorization header. The
			// Instapaper Simple API also accepts username and password as request parameters; such
			// a request gets 403 here.
			return status(basic(s, "instapaper", r) == null ? 403 : 200);
		case "www.instapaper.com/api/add":
			String user = basic(s, "instapaper", r);
			if (user == null || r.get("url", "").isEmpty()) {
				return status(user == null ? 403 : 400);
			}
			s.records("instapaper").add(new JSONObject().put("username", user).put("url", r.get("url"))
					.put("title", r.get("title", "")).put("time", s.now()));
			return status(201);
		case "huaban.com/oauth/access_token/":
			return token(s, r);
		case "api.huaban.com/boards/":
		case "api.huaban.com/pins/":
			return pin(s, r);
		default:
			return null;
		}
	}

	/**
	 * The sign-in page of a note service (douban, youdao, pocket, evernote, yinxiang) once the user
	 * agrees: it forwards to the app's redirect page with a new access token.
	 */
	private static Answer notePage(Store s, Request r) {
		String next = "http://api.reader.example/static/share/redirect_uri.php?access_token=" + r.path.split("/")[3] + "-" + s.nextId();
		return new Answer(200, "text/html; charset=utf-8", ("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + next
				+ "\"></head><body><a href=\"" + next + "\">OK</a></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The social networks' OAuth 2 pages (Tencent Weibo, Weibo, Renren) once the user agrees:
	 * authorize forwards to the app's redirect_uri with a new code; the token endpoint trades a code
	 * it gave, once, for an access token and the open id of the app's client.
	 */
	private static Answer oauth(Store s, Request r) throws JSONException {
		if (r.path.endsWith("authorize")) {
			String code = "code" + s.nextId(), back = r.get("redirect_uri", "");
			s.records("oauth/codes").add(new JSONObject().put("code", code).put("client", r.get("client_id", "")));
			String next = back + (back.contains("?") ? "&" : "?") + "code=" + code;
			return new Answer(200, "text/html; charset=utf-8", ("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + next
					+ "\"></head></html>").getBytes(StandardCharsets.UTF_8));
		}
		// The exchange checks only the code and ignores client_id, any client secret, grant_type
		// and redirect_uri. RFC 6749 requires the token endpoint to authenticate confidential
		// clients and to match redirect_uri against the authorize request.
		for (java.util.Iterator<JSONObject> i = s.records("oauth/codes").iterator(); i.hasNext();) {
			JSONObject c = i.next();
			if (c.getString("code").equals(r.get("code"))) {
				i.remove();
				return new Answer(200, "text/plain; charset=utf-8", ("access_token=" + r.host.split("\\.")[1] + s.nextId()
						+ "&expires_in=604800&openid=" + Integer.toHexString(c.getString("client").hashCode())).getBytes(StandardCharsets.UTF_8));
			}
		}
		return new Answer(400, "text/plain", "error=invalid_grant".getBytes(StandardCharsets.UTF_8));
	}

	/** The status as the answer's code and body, as the app reads it. */
	private static Answer status(int code) {
		return new Answer(code, "text/plain", String.valueOf(code).getBytes(StandardCharsets.UTF_8));
	}

	/** The user name of a Basic authorization that matches an account of the service, or null. */
	private static String basic(Store s, String service, Request r) throws JSONException {
		if (r.auth == null || !r.auth.startsWith("Basic ")) {
			return null;
		}
		String pair = new String(Base64.getDecoder().decode(r.auth.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		return colon < 0 ? null : check(s, service, pair.substring(0, colon), pair.substring(colon + 1));
	}

	private static String check(Store s, String service, String name, String password) throws JSONException {
		JSONArray accounts = s.data.getJSONObject("outside").getJSONArray(service);
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			if (a.getString("username").equals(name) && a.getString("password").equals(password)) {
				return name;
			}
		}
		return null;
	}

	/** Password grant for the app's client: a new bearer token for the Huaban account. */
	private static Answer token(Store s, Request r) throws JSONException {
		String client = s.data.getJSONObject("outside").getString("huaban_client");
		if (r.auth == null || !r.auth.equals("Basic " + Base64.getEncoder().encodeToString(client.getBytes(StandardCharsets.UTF_8)))) {
			return Answer.text(new JSONObject().put("err", 401));
		}
		String user = "password".equals(r.get("grant_type"))
				? check(s, "huaban", r.get("username", ""), r.get("password", "")) : null;
		if (user == null) {
			return new Answer(400, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
		}
		String token = "hb" + s.nextId();
		s.records("huaban/tokens").add(new JSONObject().put("token", "bearer " + token).put("username", user));
		return Answer.text(new JSONObject().put("access_token", token).put("token_type", "bearer"));
	}

	/** boards/: the user's board of that title (made once); pins/: a pin on one of the user's boards. */
	private static Answer pin(Store s, Request r) throws JSONException {
		String user = null;
		for (JSONObject t : s.records("huaban/tokens")) {
			if (t.getString("token").equalsIgnoreCase(String.valueOf(r.auth))) {
				user = t.getString("username");
			}
		}
		if (user == null) {
			return Answer.text(new JSONObject().put("err", 403));
		}
		List<JSONObject> boards = s.records("huaban/boards");
		for (JSONObject b : boards) {
			if (b.getString("username").equals(user) && (r.path.contains("boards")
					? b.getString("title").equals(r.get("title", "")) : b.getString("board_id").equals(r.get("board_id")))) {
				if (r.path.contains("boards")) {
					return Answer.text(new JSONObject().put("board", b));
				}
				JSONObject pin = new JSONObject().put("pin_id", String.valueOf(s.nextId())).put("board_id", r.get("board_id"))
						.put("raw_text", r.get("text", "")).put("img_url", r.get("img_url", "")).put("via", r.getInt("via", 0));
				s.records("huaban/pins").add(pin);
				return Answer.text(new JSONObject().put("pin", pin));
			}
		}
		if (r.path.contains("pins") || r.get("title", "").isEmpty()) {
			return Answer.text(new JSONObject().put("err", 404));
		}
		JSONObject board = new JSONObject().put("board_id", String.valueOf(s.nextId())).put("title", r.get("title"))
				.put("username", user);
		boards.add(board);
		return Answer.text(new JSONObject().put("board", board));
	}
}
