/*
 * Keeps per-service login state in ConfigPrefs and starts the login screens that produce it. Each
 * service has a fixed set of keys: the social sections store a token, screen name and avatar, and
 * the bookmark-style services store an id and screen name. Binding checks test only whether the
 * token or id key exists. Save methods write the keys and clear methods remove them, and the four
 * social clears also drop the matching section from SectionManager. Numeric section ids are routed
 * through the two switch methods at the end, and clearAllAuth returns everything to the logged-out
 * state.
 */
package com.peldevo.pad.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.peldevo.pad.activity.ClientLoginActivity;
import com.peldevo.pad.activity.OAuthActivity;
import com.peldevo.pad.activity.WebLoginActivity;
import com.peldevo.pad.api.AccountApi;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.api.SectionSyncThread;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.huaban.HuaBanHelper;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel;

import java.io.IOException;

public final class SectionAuth {

	/**
	 * Each is*Bound check tests only that the token or id key exists; the screen name and avatar
	 * keys are never consulted.
	 */
	public static boolean isSinaBound() {
		return ConfigPrefs.hasConfigValue("token_sina", App.getInstance());
	}
	
	public static boolean isRenrenBound() {
		return ConfigPrefs.hasConfigValue("token_renren", App.getInstance());
	}
	
	public static boolean isQqBound() {
		return ConfigPrefs.hasConfigValue("token_qq", App.getInstance());
	}

	public static boolean isTencentBound() {
		return ConfigPrefs.hasConfigValue("token_tencent", App.getInstance());
	}
	
	public static boolean isInstapaperBound() {
		return ConfigPrefs.hasConfigValue("instapaper_id", App.getInstance());
	}
	
	public static boolean isPocketBound() {
		return ConfigPrefs.hasConfigValue("pocket_id", App.getInstance());
	}
	
	public static boolean isEvernoteBound() {
		return ConfigPrefs.hasConfigValue("evernote_id", App.getInstance());
	}
	
	public static boolean isEvernoteInternationalBound() {
		return ConfigPrefs.hasConfigValue("evernote_international_id", App.getInstance());
	}
	
	public static boolean isDoubanBound() {
		return ConfigPrefs.hasConfigValue("douban_id", App.getInstance());
	}
	
	public static boolean isYoudaoBound() {
		return ConfigPrefs.hasConfigValue("youdao_id", App.getInstance());
	}
	
	/**
	 * The getters pass null as the default, so they return null when a key was never saved or has
	 * been cleared.
	 */
	public static String getSinaToken() {
		return ConfigPrefs.getStringWithDefault("token_sina", null, App.getInstance());
	}
	
	public static String getSinaScreenName() {
		return ConfigPrefs.getStringWithDefault("screen_name_sina", null, App.getInstance());
	}
	
	public static String getSinaAvatar() {
		return ConfigPrefs.getStringWithDefault("avatar_sina", null, App.getInstance());
	}
	
	public static String getTencentScreenName() {
		return ConfigPrefs.getStringWithDefault("screen_name_tencent", null, App.getInstance());
	}
	
	public static String getRenrenToken() {
		return ConfigPrefs.getStringWithDefault("token_renren", null, App.getInstance());
	}
	
	public static String getRenrenScreenName() {
		return ConfigPrefs.getStringWithDefault("screen_name_renren", null, App.getInstance());
	}
	
	public static String getRenrenAvatar() {
		return ConfigPrefs.getStringWithDefault("avatar_renren", null, App.getInstance());
	}
	
	public static String getQqToken() {
		return ConfigPrefs.getStringWithDefault("token_qq", null, App.getInstance());
	}
	
	public static String getQqScreenName() {
		return ConfigPrefs.getStringWithDefault("screen_name_qq", null, App.getInstance());
	}
	
	public static String getQqAvatar() {
		return ConfigPrefs.getStringWithDefault("avatar_qq", null, App.getInstance());
	}
	
	/**
	 * Dispatches on the section type. Any type other than the four social ones is ignored, so
	 * bookmark services must be saved through saveAuthInfo.
	 */
	public static void saveSection(Section section) {
		if (section.getSectionType() == SectionType.SINA) {
			saveSinaSection(section);
		} else if (section.getSectionType() == SectionType.TENCENT) {
			saveTencentSection(section);
		} else if (section.getSectionType() == SectionType.QQ) {
			saveQqSection(section);
		} else if (section.getSectionType() == SectionType.RENREN) {
			saveRenrenSection(section);
		}
	}
	
	/**
	 * The section id is stored as the token, so isSinaBound returns true after this call. The
	 * other three save methods follow the same pattern with their own keys.
	 */
	public static void saveSinaSection(Section section) {
		ConfigPrefs.putConfigString("token_sina", section.getId(), App.getInstance());
		ConfigPrefs.putConfigString("screen_name_sina", section.getScreenName(), App.getInstance());
		ConfigPrefs.putConfigString("avatar_sina", section.getAvatar(), App.getInstance());
	}
	
	public static void saveTencentSection(Section section) {
		ConfigPrefs.putConfigString("token_tencent", section.getId(), App.getInstance());
		ConfigPrefs.putConfigString("screen_name_tencent", section.getScreenName(), App.getInstance());
		ConfigPrefs.putConfigString("avatar_tencent", section.getAvatar(), App.getInstance());
	}
	
	public static void saveRenrenSection(Section section) {
		ConfigPrefs.putConfigString("token_renren", section.getId(), App.getInstance());
		ConfigPrefs.putConfigString("screen_name_renren", section.getScreenName(), App.getInstance());
		ConfigPrefs.putConfigString("avatar_renren", section.getAvatar(), App.getInstance());
	}
	
	public static void saveQqSection(Section section) {
		ConfigPrefs.putConfigString("token_qq", section.getId(), App.getInstance());
		ConfigPrefs.putConfigString("screen_name_qq", section.getScreenName(), App.getInstance());
		ConfigPrefs.putConfigString("avatar_qq", section.getAvatar(), App.getInstance());
	}
	
	/**
	 * Private: it is reached only through loginInstapaper and saveAuthInfo case 96.
	 */
	private static void saveInstapaperId(String id) {
		ConfigPrefs.putConfigString("instapaper_id", id, App.getInstance());
	}
	
	/**
	 * Removes the three Sina keys, so isSinaBound turns false, and then removes every SINA section
	 * from SectionManager.
	 */
	public static void clearSinaAuth() {
		ConfigPrefs.removeConfig("token_sina");
		ConfigPrefs.removeConfig("screen_name_sina");
		ConfigPrefs.removeConfig("avatar_sina");
		
		SectionManager.getInstance().removeSectionOfType(SectionType.SINA);
	}
	
	public static void clearRenrenAuth() {
		ConfigPrefs.removeConfig("token_renren");
		ConfigPrefs.removeConfig("screen_name_renren");
		ConfigPrefs.removeConfig("avatar_renren");
		
		SectionManager.getInstance().removeSectionOfType(SectionType.RENREN);
	}
	
	public static void clearQqAuth() {
		ConfigPrefs.removeConfig("token_qq");
		ConfigPrefs.removeConfig("screen_name_qq");
		ConfigPrefs.removeConfig("avatar_qq");
		
		SectionManager.getInstance().removeSectionOfType(SectionType.QQ);
	}
	
	/**
	 * Private, so outside callers reach it only through clearSectionAuth(53) or clearAllAuth.
	 */
	private static void clearTencentAuth() {
		ConfigPrefs.removeConfig("token_tencent");
		ConfigPrefs.removeConfig("screen_name_tencent");
		ConfigPrefs.removeConfig("avatar_tencent");
		
		SectionManager.getInstance().removeSectionOfType(SectionType.TENCENT);
	}
	
	/**
	 * The bookmark-service clears remove only the id and screen-name keys and never touch
	 * SectionManager.
	 */
	public static void clearInstapaperAuth() {
		ConfigPrefs.removeConfig("instapaper_id");
		ConfigPrefs.removeConfig("instapaper_screen_name");
	}
	
	public static void clearPocketAuth() {
		ConfigPrefs.removeConfig("pocket_id");
		ConfigPrefs.removeConfig("pocket_screen_name");
	}
	
	public static void clearEvernoteAuth() {
		ConfigPrefs.removeConfig("evernote_id");
		ConfigPrefs.removeConfig("evernote_screen_name");
	}
	
	public static void clearEvernoteInternationalAuth() {
		ConfigPrefs.removeConfig("evernote_international_id");
		ConfigPrefs.removeConfig("evernote_international_screen_name");
	}
	
	public static void clearDoubanAuth() {
		ConfigPrefs.removeConfig("douban_id");
		ConfigPrefs.removeConfig("douban_screen_name");
	}
	
	public static void clearYoudaoAuth() {
		ConfigPrefs.removeConfig("youdao_id");
		ConfigPrefs.removeConfig("youdao_screen_name");
	}
	
	/**
	 * The request code is always 1, so the caller's onActivityResult must match on 1. The section
	 * type goes in the "value" extra.
	 */
	public static void startOAuth(Activity activity, int sectionType) {
		Intent intent = new Intent();
		intent.putExtra("value", sectionType);
		intent.setClass(activity, OAuthActivity.class);
		activity.startActivityForResult(intent, 1);
	}
	
	/**
	 * Same as startOAuth, except the caller's request code is used for the result and is also
	 * copied into the "requestCode" extra.
	 */
	public static void startOAuthWithRequestCode(Activity activity, int sectionType, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("value", sectionType);
		intent.putExtra("requestCode", requestCode);
		intent.setClass(activity, OAuthActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Puts the enum's value rather than the enum in "value", and adds the LoginXGByOtherSNS flag
	 * set to true.
	 */
	public static void startSnsOAuth(Activity activity, SectionType sectionType, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("value", sectionType.value);
		intent.putExtra("LoginXGByOtherSNS", true);
		intent.setClass(activity, OAuthActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Sends HTTP Basic credentials (Base64 of "email:password", with no line wrapping) to the
	 * authenticate endpoint. On status 200 it stores that same Base64 string as instapaper_id,
	 * binds the account through AccountApi and returns true. Status 403 throws a BaseException
	 * carrying a wrong-credentials message, and any other status returns false. An IOException
	 * becomes a BaseException with a network-error message, and the client is closed on every
	 * path.
	 */
	public static boolean loginInstapaper(String email, String password) throws BaseException {
		ExternalHttpClient client = new ExternalHttpClient();
		String token = Base64.encodeToString((email + ":" + password).getBytes(), Base64.NO_WRAP) ;
		client.addHeader("Authorization", "Basic " + token);
		try {
			String code = client.fetchStatusCode("https://www.instapaper.com/api/authenticate");
			// The literal is the receiver, so a null status code falls through to return false
			// instead of throwing.
			if ("200".equals(code)) {
				saveInstapaperId(token);
				AccountApi.bindAccount(token, SectionType.INSTAPAPER.value, email);
				return true;
			} else if ("403".equals(code)) {
				throw new BaseException("用户名或密码错误！");
			}
		} catch (IOException e) {
			throw new BaseException("网络异常，请重试！"); 
		} finally {
			client.close();
		}
		// Reached only for status codes other than 200 and 403.
		return false;
	}
	
	/**
	 * The section_type extra here is the plain int 1, whereas the web logins below pass a
	 * SectionType constant.
	 */
	public static void startClientLogin(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ClientLoginActivity.class);
		intent.putExtra("section_type", 1);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * All the web logins open WebLoginActivity and differ only in the SectionType placed in
	 * section_type.
	 */
	public static void startPocketLogin(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, WebLoginActivity.class);
		intent.putExtra("section_type", SectionType.POCKET);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startEvernoteLogin(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, WebLoginActivity.class);
		intent.putExtra("section_type", SectionType.EVERNOTE);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startEvernoteInternationalLogin(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, WebLoginActivity.class);
		intent.putExtra("section_type", SectionType.EVERNOTE_INTERNATIONAL);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startDoubanLogin(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, WebLoginActivity.class);
		intent.putExtra("section_type", SectionType.DOUBAN);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startYoudaoLogin(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, WebLoginActivity.class);
		intent.putExtra("section_type", SectionType.YOUDAO);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Only SINA, QQ, PELDEVO and RENREN are checked. Every other type, including TENCENT and the
	 * bookmark services, reports false. PELDEVO depends on AccountUtil.isLoggedIn rather than on a
	 * stored token.
	 */
	public static boolean isSectionAuthorized(SectionType sectionType) {
		boolean isGranted = false;
		if (sectionType == SectionType.SINA) {
			isGranted = isSinaBound();
		} else if (sectionType == SectionType.QQ) {
			isGranted = isQqBound();
		}  else if (sectionType == SectionType.PELDEVO) {
			isGranted = AccountUtil.isLoggedIn();
		} else if (sectionType == SectionType.RENREN) {
			isGranted = isRenrenBound();
		}
		return isGranted;
	}
	
	/**
	 * Removes the app account keys and section_list_version first, then clears every service, then
	 * restores the default share channels. Because the four social clears also remove their
	 * sections, the section list changes as a side effect.
	 */
	public static void clearAllAuth() {
		//清除帐号信息
		ConfigPrefs.removeConfig("peldevo_auth");
		ConfigPrefs.removeConfig("peldevo_user_id");
		ConfigPrefs.removeConfig("peldevo_user_avatar");
		ConfigPrefs.removeConfig("peldevo_screen_name");
		ConfigPrefs.removeConfig("section_list_version");
		ConfigPrefs.removeConfig("peldevo_exp");
		//清除微博信息
		clearSinaAuth();
		clearQqAuth();
		clearTencentAuth();
		clearRenrenAuth();
		//清楚收藏信息
		clearEvernoteAuth();
		clearEvernoteInternationalAuth();
		clearYoudaoAuth();
		clearDoubanAuth();
		clearInstapaperAuth();
		clearPocketAuth();
		HuaBanHelper.clearAccessId();
		//恢复默认分享
		ShareChannel.setDefaultShareChannels();
	}
	
	/**
	 * 启动Section的后台线程，并清除其本地认证信息
	 */
	public static void refreshSection(int section_id) {
		// The sync thread is started first, and the credentials are cleared on the calling thread
		// right after, without waiting for the sync to finish.
		new SectionSyncThread(section_id).start();
		clearSectionAuth(section_id);
	}
	
	/**
	 * 清除Section的认证信息
	 */
	public static void clearSectionAuth(int id) {
		// The bookmark ids match those in saveAuthInfo, while the social ids 4, 5, 53 and 9 appear
		// only here. Unknown ids do nothing.
		switch (id) {
		case 4: // 新浪微博
			clearSinaAuth();
			break;
		case 5: // QQ
			clearQqAuth();
			break;
		case 53: // 腾讯微博
			clearTencentAuth();
			break;
		case 9: // 人人
			clearRenrenAuth();
			break;
		case 95: // 国内线Evernote
			clearEvernoteAuth();
			break;
		case 94: // 国际版Evernote
			clearEvernoteInternationalAuth();
			break;
		case 96: // Instapaper
			clearInstapaperAuth();
			break;
		case 93: // Pocket
			clearPocketAuth();
			break;
		case 91: // 豆瓣
			clearDoubanAuth();
			break;
		case 92: // 有道
			clearYoudaoAuth();
			break;
		case 97: // 花瓣
			HuaBanHelper.clearAccessId();
			break;
		default:
			break;
		}
	}
	/**
	 * Stores auth under the service's id key, which the is*Bound checks test, together with its
	 * screen name. For example, saveAuthInfo(token, 93, name) writes pocket_id and
	 * pocket_screen_name, after which isPocketBound returns true. Case 97 hands the id to
	 * HuaBanHelper instead. Social ids such as 4 hit the default case and must be saved through
	 * saveSection.
	 */
	public static void saveAuthInfo(String auth, int id, String screenName){
		switch (id) {
		case 92: // 有道
			ConfigPrefs.putConfigString("youdao_id", auth, App.getInstance());
			ConfigPrefs.putConfigString("youdao_screen_name", screenName, App.getInstance());
			break;
		case 91: // 豆瓣
			ConfigPrefs.putConfigString("douban_id", auth, App.getInstance());
			ConfigPrefs.putConfigString("douban_screen_name", screenName, App.getInstance());
			break;
		case 95: // Evernote
			ConfigPrefs.putConfigString("evernote_id", auth, App.getInstance());
			ConfigPrefs.putConfigString("evernote_screen_name", screenName, App.getInstance());
			break;
		case 94: // 国外的evernote
			ConfigPrefs.putConfigString("evernote_international_id", auth, App.getInstance());
			ConfigPrefs.putConfigString("evernote_international_screen_name", screenName, App.getInstance());
			break;
		case 93: // pocket
			ConfigPrefs.putConfigString("pocket_id", auth, App.getInstance());
			ConfigPrefs.putConfigString("pocket_screen_name", screenName, App.getInstance());
			break;
		case 96: // Instapaper
			saveInstapaperId(auth);
			ConfigPrefs.putConfigString("instapaper_screen_name", screenName, App.getInstance());
			break;
		case 97: // 花瓣
			HuaBanHelper.saveAccessId(auth);
			ConfigPrefs.putConfigString("huaban_screen_name", screenName, App.getInstance());
			break;
		default:
			break;
		}
	}
}
