/*
 * Static calls to the account endpoints. ContentUtils checks each JSON answer for an error code
 * before any field is read. A parse failure becomes a BaseException with a user-facing message in
 * snsLogin and uploadAvatar, but null in parseUserInfo. Calls that need no result go through the
 * private post helper, which logs failures and returns null. Local state goes through SectionAuth
 * and AccountUtil: addSecretAccount saves before it posts, and syncAccounts saves whatever the
 * server lists.
 */
package com.peldevo.pad.api;

import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.UserInfo;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.LogUtil;
import com.peldevo.pad.util.SectionAuth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls on the app account: SNS login, the user's profile and avatar, and the third-party accounts
 * bound to it. The account itself travels as "xianguoaccount" (added by HttpUtil).
 */
public final class AccountApi {

	/**
	 * Logs in with a social network credential {token, secret or open id}. Returns {UserInfo,
	 * Section of that network}, or null when the server returns no user.
	 */
	public static Object[] snsLogin(String[] credentials, SectionType sectionType) throws BaseException {
		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with an empty string turns the type's numeric value into the form
		// parameter.
		params.put("sectiontype", sectionType.value + "");
		params.put("token", credentials[0]);
		// The second credential is optional: a one-element array or a null secret sends only the
		// token.
		if (credentials.length > 1 && credentials[1] != null) {
			params.put("secret", credentials[1]);
		}
		String json = HttpUtil.httpPostWithRetry("https://api.newsreader.example/i/user/snslogin.json?key=YOUR_API_KEY", params);
		try {
			JSONObject result = new JSONObject(json);
			ContentUtils.throwOnErrorCode(result);
			// A missing or JSON-null user makes the whole result null, even when a section came
			// back.
			if (result.isNull("user")) {
				return null;
			}
			UserInfo userInfo = parseUser(result.getJSONObject("user"));
			Section section = null;
			if (!result.isNull("section")) {
				// The section is optional; without it, the second slot of the result is null.
				section = parseSection(result.getJSONObject("section"), sectionType);
			}
			return new Object[] { userInfo, section };
		} catch (JSONException e) {
			throw new BaseException("登录失败，请重试！");
		}
	}

	/**
	 * Parses the user object of login.json: id, screen_name, avatar, type ("2" = alive), exp,
	 * coin, section_id, section_type. Null for an empty or unparsable answer.
	 */
	public static UserInfo parseUserInfo(String json) throws BaseException {
		// The literal text "null" is treated the same as no answer.
		if (json == null || "null".equals(json)) {
			return null;
		}
		try {
			JSONObject result = new JSONObject(json);
			ContentUtils.throwOnErrorCode(result);
			// An object without an id is not treated as a user.
			return result.isNull("id") ? null : parseUser(result);
		} catch (JSONException e) {
			return null;
		}
	}

	private static UserInfo parseUser(JSONObject json) {
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(ContentUtils.getNonNullString(json, "id"));
		userInfo.setScreenName(ContentUtils.getNonNullString(json, "screen_name"));
		userInfo.setAvatar(ContentUtils.getNonNullString(json, "avatar"));
		userInfo.setExp(ContentUtils.getNonNullString(json, "exp"));
		userInfo.setCoin(ContentUtils.getNonNullString(json, "coin"));
		userInfo.setSectionId(ContentUtils.getNonNullString(json, "section_id"));
		// A missing section_type falls back to PELDEVO's value.
		userInfo.setSectionType(SectionType.getSectionType(json.optInt("section_type", SectionType.PELDEVO.value)));
		// Only type "2" marks the user alive; any other value, including a missing one, gives
		// false.
		userInfo.setAlive("2".equals(ContentUtils.getNonNullString(json, "type")));
		return userInfo;
	}

	private static Section parseSection(JSONObject json, SectionType sectionType) {
		Section section = new Section();
		section.setId(ContentUtils.getNonNullString(json, "section_id"));
		section.setScreenName(ContentUtils.getNonNullString(json, "screen_name"));
		section.setAvatar(ContentUtils.getNonNullString(json, "avatar"));
		// The title comes from the section type's name, not from the server.
		section.setTitle(sectionType.getName());
		section.setSectionType(sectionType);
		return section;
	}

	/** Re-reads the logged-in user's profile (exp, coin, avatar…) and saves it. */
	public static void fetchCurrentUser() throws BaseException {
		// Returns at once when no one is logged in, so callers need not check first.
		if (!AccountUtil.isLoggedIn()) {
			return;
		}
		UserInfo userInfo = parseUserInfo(HttpUtil.httpPostWithRetry("http://api.newsreader.example/i/user/show.json?key=YOUR_API_KEY", null));
		// A null parse result leaves the stored user untouched.
		if (userInfo != null) {
			AccountUtil.saveUserInfo(userInfo);
		}
	}

	/** Uploads a PNG avatar of the logged-in user and returns its new URL. */
	public static String uploadAvatar(byte[] png) throws BaseException {
		String json = HttpUtil.uploadFile("http://api.newsreader.example/i/user/avatar.json?key=YOUR_API_KEY", "picture", png, "pic.png", "image/png");
		try {
			JSONObject result = new JSONObject(json);
			ContentUtils.throwOnErrorCode(result);
			return ContentUtils.getNonNullString(result, "avatar");
		} catch (JSONException e) {
			throw new BaseException("上传头像失败，请重试！");
		}
	}

	/**
	 * Binds a note/share service to the account by its secret and keeps it locally as the
	 * service's id (the one ShareHelper sends as sectionid).
	 */
	public static void addSecretAccount(String secret, int sectionType, String screenName) {
		// Saved locally before the request. Since post only logs errors, the local entry remains
		// even when the request fails.
		SectionAuth.saveAuthInfo(secret, sectionType, screenName);
		Map<String, String> params = new HashMap<String, String>();
		params.put("secret", secret);
		params.put("sectiontype", sectionType + "");
		if (screenName != null) {
			params.put("screen_name", screenName);
		}
		post("https://api.newsreader.example/i/account/addsecret.json?key=YOUR_API_KEY", params);
	}

	public static void bindAccount(String token, int sectionType, String screenName) {
		// Sends the token in the secret slot of addSecretAccount.
		addSecretAccount(token, sectionType, screenName);
	}

	/** Binds a social network section (its id is the stored token) to the account. */
	public static void addSectionAccount(String token, String screenName, String avatar, int sectionType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sectionid", token);
		params.put("sectiontype", sectionType + "");
		if (screenName != null) {
			params.put("screen_name", screenName);
		}
		if (avatar != null) {
			params.put("avatar", avatar);
		}
		post("https://api.newsreader.example/i/account/addsection.json?key=YOUR_API_KEY", params);
	}

	/** The Tencent (QQ) section of a Tencent login, or null. */
	public static Section fetchTencentSection(String accessToken, String openId) {
		try {
			// The openId goes in the secret argument of addAccount.
			return SectionFactory.addAccount(SectionType.TENCENT, accessToken, openId);
		} catch (BaseException e) {
			LogUtil.error("Fetch Tencent Section Error!", e.toString());
			return null;
		}
	}

	/** Follows a section with the app account, off the calling thread. */
	public static void followSection(final String sectionId, final int sectionType) {
		// Runs on a BackgroundTask, so the caller returns before the request is made and never
		// learns of a failure.
		new BackgroundTask() {
			@Override
			public final void doTask() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sectionid", sectionId);
				params.put("sectiontype", sectionType + "");
				post("http://api.newsreader.example/i/account/follow.json?key=YOUR_API_KEY", params);
			}
		}.start();
	}

	/**
	 * Stores locally the accounts bound on the server: social networks as sections, note/share
	 * services by their secret.
	 */
	public static void syncAccounts() {
		String json = post("http://api.newsreader.example/i/account/list.json?key=YOUR_API_KEY", null);
		// post returns null on any failure, and in that case nothing local changes.
		if (json == null) {
			return;
		}
		try {
			JSONArray list = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject account = list.getJSONObject(i);
				SectionType type = SectionType.getSectionType(account.optInt("section_type"));
				// Social network types are stored as sections and any other known type as auth
				// info. A type getSectionType cannot map (null) is skipped.
				if (type == SectionType.SINA || type == SectionType.QQ || type == SectionType.TENCENT
						|| type == SectionType.RENREN) {
					SectionAuth.saveSection(parseSection(account, type));
				} else if (type != null) {
					SectionAuth.saveAuthInfo(ContentUtils.getNonNullString(account, "secret"), type.value,
							ContentUtils.getNonNullString(account, "screen_name"));
				}
			}
		} catch (JSONException e) {
			// A parse error ends the loop, but accounts saved before it stay saved.
			LogUtil.error("Sync Accounts Error!", e.toString());
		}
	}

	/** Posts and returns the answer, or null on a network or server error. */
	private static String post(String url, Map<String, String> params) {
		// Any BaseException from the request or the error check ends in null, with the error only
		// logged.
		try {
			String json = HttpUtil.httpPostWithRetry(url, params);
			if (json != null) {
				ContentUtils.checkErrorResponse(json);
			}
			return json;
		} catch (BaseException e) {
			LogUtil.error("Account Api Error!", e.toString());
			return null;
		}
	}
}
