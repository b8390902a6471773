/*
 * Reads and writes app settings in one SharedPreferences file named config.xml, opened in mode 0
 * (private). The base getters and putters at the bottom each wrap a single key; the typed helpers
 * at the top parse settings stored as strings, such as read_mode, into ints with a default. Every
 * writer uses commit, so each put blocks until the value is written to disk. Methods that end in
 * Global or read App.getInstance need no Context.
 */
package com.peldevo.pad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.base.App;

public final class ConfigPrefs {
	/**
	 * 正文的阅读模式
	 */
	public static int getReadMode(Context pContext) {
		// The mode is stored as a string, so it is parsed: a missing key gives 0, and a
		// non-numeric value makes parseInt throw NumberFormatException. The font, page direction,
		// lock screen and auto refresh getters work the same way.
		return Integer.parseInt(getStringWithDefault("read_mode", "0", pContext));
	}
	
	/**
	 * 正文的字体模式
	 */
	public static int getFontMode(Context pContext) {
		return  Integer.parseInt(getStringWithDefault("font_mode", "0", pContext));
	}

	public static int getPageDirection(Context pContext) {
		return  Integer.parseInt(getStringWithDefault("page_direction", "0", pContext));
	}
	
	public static int getLockScreen(Context pContext) {
		// Unlike the other string-backed settings, this one defaults to 10.
		return  Integer.parseInt(getStringWithDefault("lock_screen", "10", pContext));
	}
	
	/**
	 * 栏目页自动更新的设置
	 */
	public static int getSectionAutoRefresh(Context pContext) {
		return  Integer.parseInt(getStringWithDefault("section_auto_refresh", "1", pContext));
	}
	
	/**
	 * 自定义的字号大小
	 */
	public static int getCustomFontSize(Context pContext) {
		// custom_font_size is stored as an int rather than a string and defaults to 40.
		return getConfigInt("custom_font_size", 40, pContext);
	}
	
	public static void setStatusBarHeight(int pHeight) {
		// Tablets and phones keep separate keys, and DeviceUtil.getStatusBarHeight reads whichever
		// one matches the current device.
		if (DeviceUtil.isTablet()) {
			putConfigIntGlobal("statusBarHeight_xlarge", pHeight);
		} else {
			putConfigIntGlobal("statusBarHeight", pHeight);
		}
	}
	
	/**
	 * 是否离线下载收藏
	 * @param isDownload
	 */
	public static void setFavOfflineDownload(boolean isDownload) {
		// The analytics event is logged only when offline download is switched on; switching it
		// off just stores false.
		if (isDownload) {
			//在开启离线下载时记录，若关闭，则不记录
			FlurryHelper.logEventResourceParam(R.string.event_setting_offline_download_group, R.string.event_setting_offline_download_item, R.string.event_setting_offline_download_fav);
		}
		ConfigPrefs.putConfigBoolean("is_fav_offline_download", isDownload, App.getInstance());
	}
	
	public static boolean isFavOfflineDownload() {
		// Defaults to false when the flag has never been set.
		return ConfigPrefs.getConfigBooleanOr("is_fav_offline_download", false, App.getInstance());
	}
	
	/*****************************************************************************************************************************************
	 *                                                    Below this line is base shared preference things.
	 *****************************************************************************************************************************************/
	
	public static String getConfigString(String key, Context pContext) {
		// A missing key returns null; getStringWithDefault returns the caller's default instead.
		SharedPreferences prefs = pContext.getSharedPreferences("config.xml", 0);
		return prefs.getString(key, null);
	}

	public static void putConfigString(String key, String value, Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("config.xml", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getStringWithDefault(String key, String defValue, Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("config.xml", 0);
		return prefs.getString(key, defValue);
	}
	
	public static boolean hasConfigValue(String pKey, Context pContext) {
		// True only for a non-empty string: a missing key or an empty value gives false.
		String value = getStringWithDefault(pKey, null, pContext);
		return !(value == null || value.length() == 0);
	}

	public static boolean getConfigFlag(String pKey, Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("config.xml", 0);
		// A missing key reads as false; getConfigBooleanOr lets the caller choose the default.
		return prefs.getBoolean(pKey, false);
	}

	public static boolean getConfigBooleanOr(String pKey, boolean pDefault, Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("config.xml", 0);
		return prefs.getBoolean(pKey, pDefault);
	}

	public static void putConfigBoolean(String pKey, boolean pValue, Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("config.xml", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(pKey, pValue);
		editor.commit();
	}
	
	public static void putConfigFloat(String pKey, float pValue, Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("config.xml", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(pKey, pValue);
		editor.commit();
	}


	public static int getConfigInt(String key, int defValue, Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("config.xml", 0);
		return prefs.getInt(key, defValue);
	}

	public static long getConfigLong(String key, Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("config.xml", 0);
		// A missing key reads as 0.
		return prefs.getLong(key, 0);
	}

	public static void putConfigLong(String key, long value, Context pContext) {
		SharedPreferences prefs = pContext.getSharedPreferences("config.xml", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putConfigIntGlobal(String pKey, int pValue) {
		SharedPreferences prefs = App.getInstance().getSharedPreferences("config.xml", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(pKey, pValue);
		editor.commit();
	}

	public static void removeConfig(String pKey) {
		// Once a key is removed, every getter returns its default for it again.
		SharedPreferences prefs = App.getInstance().getSharedPreferences("config.xml", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(pKey);
		editor.commit();
	}
	
	/**
	 * @return 目前分页方式是否使用方式一
	 */
	public static boolean isPagingMethodOne(Context pContext) {
		// A match on contains means any stored value with a 1 anywhere counts: "1" and "10" both
		// give true, and a missing value gives false. isPagingMethodZero tests for 0 the same way,
		// so "10" satisfies both.
		String sringvalue = ConfigPrefs.getConfigString("paging_method", pContext);
		if (sringvalue != null && sringvalue.contains("1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return 目前分页方式是否使用方式零
	 */
	public static boolean isPagingMethodZero(Context pContext) {
		String sringvalue = ConfigPrefs.getConfigString("paging_method", pContext);
		if (sringvalue != null && sringvalue.contains("0")) {
			return true;
		} else {
			return false;
		}
	}
}
