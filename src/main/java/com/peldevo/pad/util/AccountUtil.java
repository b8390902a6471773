/*
 * Reads and writes the app-account session fields through ConfigPrefs. Every getter goes through
 * get, which returns null for a key that was never written. Many getters are aliases of the same
 * key: getToken, getAccessToken and getAccount all return the stored user id, and getBeingsId and
 * getCloudFavoriteId return the same section id. saveUserInfo writes the whole session at once and
 * logout removes it. The login checks only test that the stored values are non-empty.
 */
package com.peldevo.pad.util;

import android.app.Activity;

import com.peldevo.pad.base.App;
import com.peldevo.pad.model.UserInfo;

/**
 * The app-account session, kept in ConfigPrefs under the "peldevo_" keys: peldevo_user_id holds the
 * account (user) id sent as xianguoaccount, peldevo_auth the account's own section id (also the id
 * of its cloud favorites and of its "beings" profile). SectionAuth.clearAllAuth clears them.
 */
public final class AccountUtil {

	private static String get(String key) {
		return ConfigPrefs.getStringWithDefault(key, null, App.getInstance());
	}

	public static boolean isLoggedIn() {
		String userId = getUserId();
		// A saved empty id counts as logged out, the same as a missing one.
		return userId != null && userId.length() > 0;
	}

	public static boolean hasAccount() { return isLoggedIn(); }

	/** Logged in with an account section to hold the cloud favorites. */
	public static boolean isCloudLogin() {
		String fav = getCloudFavoriteId();
		// Both the user id and the section id must be non-empty. With a user id alone, isLoggedIn
		// is true but this returns false.
		return isLoggedIn() && fav != null && fav.length() > 0;
	}

	public static String getUserId() { return get("peldevo_user_id"); }
	public static String getAccountId() { return getUserId(); }
	public static String getCurrentUserId() { return getUserId(); }
	public static String getAccount() { return getUserId(); }
	public static String getAccessToken() { return getUserId(); }
	public static String getToken() { return getUserId(); }

	public static String getSectionId() { return get("peldevo_auth"); }
	public static String getDefaultSectionId() { return getSectionId(); }
	public static String getBeingsId() { return getSectionId(); }
	public static String getCloudFavoriteId() { return getSectionId(); }

	public static String getScreenName() { return get("peldevo_screen_name"); }
	public static String getUserName() { return getScreenName(); }
	public static String getAccountName() { return getScreenName(); }

	public static String getAvatarUrl() { return get("peldevo_user_avatar"); }
	public static String getAvatar() { return getAvatarUrl(); }
	public static String getAccountAvatar() { return getAvatarUrl(); }

	public static String getExp() { return get("peldevo_exp"); }
	public static String getPoints() { return getExp(); }

	public static void saveUserInfo(UserInfo userInfo) {
		App app = App.getInstance();
		ConfigPrefs.putConfigString("peldevo_user_id", userInfo.getUserId(), app);
		ConfigPrefs.putConfigString("peldevo_auth", userInfo.getSectionId(), app);
		ConfigPrefs.putConfigString("peldevo_screen_name", userInfo.getScreenName(), app);
		ConfigPrefs.putConfigString("peldevo_user_avatar", userInfo.getAvatar(), app);
		ConfigPrefs.putConfigString("peldevo_exp", userInfo.getExp(), app);
		// The coin count is stored here but has no getter in this class; logout removes it
		// separately.
		ConfigPrefs.putConfigString("peldevo_coin", userInfo.getCoin(), app);
	}

	/**
	 * Ends the session: clears the account and every bound service (SectionAuth.clearAllAuth) and
	 * the coin count; a personal home page of the account is closed.
	 */
	public static void logout(Activity activity) {
		SectionAuth.clearAllAuth();
		ConfigPrefs.removeConfig("peldevo_coin");
		if (activity instanceof com.peldevo.pad.sectioncenter.PersonalHomePageActivity) {
			activity.finish();
		}
	}

	private AccountUtil() {
	}
}
