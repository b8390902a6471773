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

	public static boolean isSinaBound() {
		return ConfigPrefs.contains("token_sina", App.getContext());
	}
	
	public static boolean isRenrenBound() {
		return ConfigPrefs.contains("token_renren", App.getContext());
	}
	
	public static boolean isQqBound() {
		return ConfigPrefs.contains("token_qq", App.getContext());
	}

	public static boolean isTencentBound() {
		return ConfigPrefs.contains("token_tencent", App.getContext());
	}
	
	public static boolean isInstapaperBound() {
		return ConfigPrefs.contains("instapaper_id", App.getContext());
	}
	
	public static boolean isPocketBound() {
		return ConfigPrefs.contains("pocket_id", App.getContext());
	}
	
	public static boolean isEvernoteBound() {
		return ConfigPrefs.contains("evernote_id", App.getContext());
	}
	
	public static boolean isEvernoteInternationalBound() {
		return ConfigPrefs.contains("evernote_international_id", App.getContext());
	}
	
	public static boolean isDoubanBound() {
		return ConfigPrefs.contains("douban_id", App.getContext());
	}
	
	public static boolean isYoudaoBound() {
		return ConfigPrefs.contains("youdao_id", App.getContext());
	}
	
	public static String getSinaToken() {
		return ConfigPrefs.getString("token_sina", null, App.getContext());
	}
	
	public static String getSinaScreenName() {
		return ConfigPrefs.getString("screen_name_sina", null, App.getContext());
	}
	
	public static String getSinaAvatar() {
		return ConfigPrefs.getString("avatar_sina", null, App.getContext());
	}
	
	public static String getTencentScreenName() {
		return ConfigPrefs.getString("screen_name_tencent", null, App.getContext());
	}
	
	public static String getRenrenToken() {
		return ConfigPrefs.getString("token_renren", null, App.getContext());
	}
	
	public static String getRenrenScreenName() {
		return ConfigPrefs.getString("screen_name_renren", null, App.getContext());
	}
	
	public static String getRenrenAvatar() {
		return ConfigPrefs.getString("avatar_renren", null, App.getContext());
	}
	
	public static String getQqToken() {
		return ConfigPrefs.getString("token_qq", null, App.getContext());
	}
	
	public static String getQqScreenName() {
		return ConfigPrefs.getString("screen_name_qq", null, App.getContext());
	}
	
	public static String getQqAvatar() {
		return ConfigPrefs.getString("avatar_qq", null, App.getContext());
	}
	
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
	
	public static void saveSinaSection(Section section) {
		ConfigPrefs.putString("token_sina", section.getId(), App.getContext());
		ConfigPrefs.putString("screen_name_sina", section.getScreenName(), App.getContext());
		ConfigPrefs.putString("avatar_sina", section.getAvatar(), App.getContext());
	}
	
	public static void saveTencentSection(Section section) {
		ConfigPrefs.putString("token_tencent", section.getId(), App.getContext());
		ConfigPrefs.putString("screen_name_tencent", section.getScreenName(), App.getContext());
		ConfigPrefs.putString("avatar_tencent", section.getAvatar(), App.getContext());
	}
	
	public static void saveRenrenSection(Section section) {
		ConfigPrefs.putString("token_renren", section.getId(), App.getContext());
		ConfigPrefs.putString("screen_name_renren", section.getScreenName(), App.getContext());
		ConfigPrefs.putString("avatar_renren", section.getAvatar(), App.getContext());
	}
	
	public static void saveQqSection(Section section) {
		ConfigPrefs.putString("token_qq", section.getId(), App.getContext());
		ConfigPrefs.putString("screen_name_qq", section.getScreenName(), App.getContext());
		ConfigPrefs.putString("avatar_qq", section.getAvatar(), App.getContext());
	}
	
	private static void saveInstapaperId(String id) {
		ConfigPrefs.putString("instapaper_id", id, App.getContext());
	}
	
	public static void clearSinaAuth() {
		ConfigPrefs.remove("token_sina");
		ConfigPrefs.remove("screen_name_sina");
		ConfigPrefs.remove("avatar_sina");
		
		SectionManager.getInstance().removeSectionOfType(SectionType.SINA);
	}
	
	public static void clearRenrenAuth() {
		ConfigPrefs.remove("token_renren");
		ConfigPrefs.remove("screen_name_renren");
		ConfigPrefs.remove("avatar_renren");
		
		SectionManager.getInstance().removeSectionOfType(SectionType.RENREN);
	}
	
	public static void clearQqAuth() {
		ConfigPrefs.remove("token_qq");
		ConfigPrefs.remove("screen_name_qq");
		ConfigPrefs.remove("avatar_qq");
		
		SectionManager.getInstance().removeSectionOfType(SectionType.QQ);
	}
	
	private static void clearTencentAuth() {
		ConfigPrefs.remove("token_tencent");
		ConfigPrefs.remove("screen_name_tencent");
		ConfigPrefs.remove("avatar_tencent");
		
		SectionManager.getInstance().removeSectionOfType(SectionType.TENCENT);
	}
	
	public static void clearInstapaperAuth() {
		ConfigPrefs.remove("instapaper_id");
		ConfigPrefs.remove("instapaper_screen_name");
	}
	
	public static void clearPocketAuth() {
		ConfigPrefs.remove("pocket_id");
		ConfigPrefs.remove("pocket_screen_name");
	}
	
	public static void clearEvernoteAuth() {
		ConfigPrefs.remove("evernote_id");
		ConfigPrefs.remove("evernote_screen_name");
	}
	
	public static void clearEvernoteInternationalAuth() {
		ConfigPrefs.remove("evernote_international_id");
		ConfigPrefs.remove("evernote_international_screen_name");
	}
	
	public static void clearDoubanAuth() {
		ConfigPrefs.remove("douban_id");
		ConfigPrefs.remove("douban_screen_name");
	}
	
	public static void clearYoudaoAuth() {
		ConfigPrefs.remove("youdao_id");
		ConfigPrefs.remove("youdao_screen_name");
	}
	
	public static void startOAuth(Activity activity, int sectionType) {
		Intent intent = new Intent();
		intent.putExtra("value", sectionType);
		intent.setClass(activity, OAuthActivity.class);
		activity.startActivityForResult(intent, 1);
	}
	
	public static void startOAuthWithRequestCode(Activity activity, int sectionType, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("value", sectionType);
		intent.putExtra("requestCode", requestCode);
		intent.setClass(activity, OAuthActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startSnsOAuth(Activity activity, SectionType sectionType, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("value", sectionType.value);
		intent.putExtra("LoginXGByOtherSNS", true);
		intent.setClass(activity, OAuthActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static boolean loginInstapaper(String email, String password) throws BaseException {
		HttpClient2 client = new HttpClient2();
		String token = Base64.encodeToString((email + ":" + password).getBytes(), Base64.NO_WRAP) ;
		client.addHeader("Authorization", "Basic " + token);
		try {
			String code = client.fetchStatusCode("https://www.instapaper.com/api/authenticate");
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
		return false;
	}
	
	public static void startClientLogin(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ClientLoginActivity.class);
		intent.putExtra("section_type", 1);
		activity.startActivityForResult(intent, requestCode);
	}
	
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
	
	public static void clearAllAuth() {
		//清除帐号信息
		ConfigPrefs.remove("peldevo_auth");
		ConfigPrefs.remove("peldevo_user_id");
		ConfigPrefs.remove("peldevo_user_avatar");
		ConfigPrefs.remove("peldevo_screen_name");
		ConfigPrefs.remove("section_list_version");
		ConfigPrefs.remove("peldevo_exp");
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
		new SectionSyncThread(section_id).start();
		clearSectionAuth(section_id);
	}
	
	/**
	 * 清除Section的认证信息
	 */
	public static void clearSectionAuth(int id) {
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
	public static void saveAuthInfo(String auth, int id, String screenName){
		switch (id) {
		case 92: // 有道
			ConfigPrefs.putString("youdao_id", auth, App.getContext());
			ConfigPrefs.putString("youdao_screen_name", screenName, App.getContext());
			break;
		case 91: // 豆瓣
			ConfigPrefs.putString("douban_id", auth, App.getContext());
			ConfigPrefs.putString("douban_screen_name", screenName, App.getContext());
			break;
		case 95: // Evernote
			ConfigPrefs.putString("evernote_id", auth, App.getContext());
			ConfigPrefs.putString("evernote_screen_name", screenName, App.getContext());
			break;
		case 94: // 国外的evernote
			ConfigPrefs.putString("evernote_international_id", auth, App.getContext());
			ConfigPrefs.putString("evernote_international_screen_name", screenName, App.getContext());
			break;
		case 93: // pocket
			ConfigPrefs.putString("pocket_id", auth, App.getContext());
			ConfigPrefs.putString("pocket_screen_name", screenName, App.getContext());
			break;
		case 96: // Instapaper
			saveInstapaperId(auth);
			ConfigPrefs.putString("instapaper_screen_name", screenName, App.getContext());
			break;
		case 97: // 花瓣
			HuaBanHelper.saveAccessId(auth);
			ConfigPrefs.putString("huaban_screen_name", screenName, App.getContext());
			break;
		default:
			break;
		}
	}
}
