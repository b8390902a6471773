/*
 * Fetches start-up data, with the two task starters running their work on BackgroundTask threads.
 * fetchAdvertisement makes one request and splits the answer into the piracy flag, the cover page,
 * cover and banner ads, section, item, detail and sub ads, and an extra ad entry. Each kind is
 * handed to App and saved through AppStorage in turn. A JSON error partway through therefore keeps
 * the kinds already stored and leaves the later ones as they were. The recommended-app list is
 * cached with a version string, and requestAppRecommend returns null when the server reports the
 * same version that was sent.
 */
package com.peldevo.pad.api;

import android.text.TextUtils;

import com.peldevo.pad.ad.AdInfo;
import com.peldevo.pad.ads.DetailAd;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.data.AdData;
import com.peldevo.pad.data.ItemCacheEntry;
import com.peldevo.pad.data.SectionAd;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start-up data of the app: the ads (with the cover page and the piracy flag) and the recommended
 * apps.
 */
public final class AppDataApi {

	public static void startAdvertisementTask() {
		new BackgroundTask() {
			@Override
			public final void doTask() {
				fetchAdvertisement();
			}
		}.start();
	}

	/**
	 * Checks the recommended apps against the stored version. A new list is cached and flags the
	 * menu's "new" badge.
	 */
	public static void startAppRecommendTask() {
		new BackgroundTask() {
			@Override
			public final void doTask() {
				App app = App.getInstance();
				// With no stored version, an empty string is sent.
				String version = ConfigPrefs.getStringWithDefault("app_recommend_version", "", app);
				try {
					// Null means unchanged. Any new list, even an empty one, sets the badge flag.
					if (requestAppRecommend(version) != null) {
						ConfigPrefs.putConfigBoolean("app_recommend_new", true, app);
					}
				} catch (BaseException e) {
					LogUtil.error("Update AppRecommend Error!", e.toString());
				}
			}
		}.start();
	}

	/** Fetches the whole recommended-app list (Items: title, description, icon, image, link). */
	public static ArrayList fetchAppRecommend() throws BaseException {
		// The empty version asks for a fresh list. If the server's version is also empty, the
		// method gets null, which the next line turns into an empty list.
		ArrayList apps = requestAppRecommend("");
		return apps == null ? new ArrayList() : apps;
	}

	/** Returns the list, cached with its version, or null when the version is unchanged. */
	private static ArrayList requestAppRecommend(String version) throws BaseException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("recommendversion", version);
		String json = HttpUtil.httpPostWithRetry("http://api.newsreader.example/i/app/recommend.json?key=YOUR_API_KEY", params);
		ArrayList apps = new ArrayList();
		try {
			JSONObject result = new JSONObject(json);
			ContentUtils.throwOnErrorCode(result);
			String newVersion = ContentUtils.getNonNullString(result, "version");
			// If the stored version is "5" and the server answers "5", the result is null and
			// nothing is saved. If it answers "6", the list is parsed, saved, and "6" is stored.
			if (newVersion != null && newVersion.equals(version)) {
				return null;
			}
			JSONArray list = result.optJSONArray("list");
			// A missing list yields an empty list, which is still saved and versioned.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject app = list.getJSONObject(i);
				Item item = new Item();
				item.setItemId(ContentUtils.getNonNullString(app, "id"));
				item.setArticleTitle(ContentUtils.getNonNullString(app, "title"));
				item.setArticleDesc(ContentUtils.getNonNullString(app, "description"));
				item.setAuthorAvatar(ContentUtils.getNonNullString(app, "icon"));
				item.setOriginalImagePath(ContentUtils.getNonNullString(app, "image"));
				item.setArticleLink(ContentUtils.getNonNullString(app, "url"));
				item.setSectionType(SectionType.APPS);
				apps.add(item);
			}
			// The list is saved before the version, so an interruption between the two only causes
			// a re-download on the next check.
			AppStorage.saveAppRecommend(apps);
			if (newVersion != null) {
				ConfigPrefs.putConfigString("app_recommend_version", newVersion, App.getInstance());
			}
		} catch (JSONException e) {
			throw new BaseException("网络异常，请重试！");
		}
		return apps;
	}

	/**
	 * Fetches all ads and stores them in App and on disk; sends the cover-page key and stores the
	 * server's piracy verdict. Failures keep the ads already stored.
	 */
	public static void fetchAdvertisement() {
		App app = App.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		// Sends the current cover-page key with the request.
		params.put("xgkey", ContentUtils.getCoverPageKey());
		try {
			JSONObject result = new JSONObject(HttpUtil.httpPostWithRetry("http://api.newsreader.example/i/ads/get.json?key=YOUR_API_KEY", params));
			ContentUtils.throwOnErrorCode(result);
			// Stored before any ad is parsed, so the flag is kept even when a later part fails.
			ConfigPrefs.putConfigBoolean("ADS_COVERPAGE_ISPIRACY", result.optBoolean("ispiracy", false), app);

			JSONObject coverPage = result.optJSONObject("coverpage");
			if (coverPage != null) {
				String image = ContentUtils.getNonNullString(coverPage, "image");
				ConfigPrefs.putConfigString("coverpage", image, app);
				ConfigPrefs.putConfigString("cover_page_content", ContentUtils.getNonNullString(coverPage, "content"), app);
				// The image is downloaded on this background thread; download skips an empty URL.
				download(image);
			}

			Advertisement advertisement = new Advertisement();
			JSONArray array = result.optJSONArray("cover");
			for (int i = 0; array != null && i < array.length(); i++) {
				Advertisement.AdDetail cover = parseAdDetail(array.getJSONObject(i));
				advertisement.covers.add(cover);
				download(cover.imageUrl);
			}
			array = result.optJSONArray("banner");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				advertisement.banners.put(keyOf(json), parseAdDetail(json));
			}
			// Covers and banners are saved together, and only after both lists have parsed.
			advertisement.save();

			HashMap sectionAds = new HashMap();
			array = result.optJSONArray("section");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				SectionAd ad = new SectionAd();
				ad.sectionId = ContentUtils.getNonNullString(json, "section_id");
				ad.sectionType = json.optInt("section_type");
				ad.imageUrl = ContentUtils.getNonNullString(json, "image");
				ad.url = ContentUtils.getNonNullString(json, "url");
				ad.trackUrl = ContentUtils.getNonNullString(json, "track_url");
				ad.startTime = json.optLong("start_time");
				ad.endTime = json.optLong("end_time");
				// Keyed by section id plus type, so two entries for the same section leave only
				// the later one.
				sectionAds.put(keyOf(json), ad);
			}
			// App holds the map for the running app, and AppStorage persists it.
			app.setAdSectionMap(sectionAds);
			AppStorage.saveSectionAdList(sectionAds);

			ArrayList itemAds = new ArrayList();
			array = result.optJSONArray("item");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				// Parsed as an ordinary item without a section argument, then retyped as
				// ADS_ARTICLE and given the ad tracking and redirect fields.
				Item item = StatusApi.parseItem(null,
						SectionType.getSectionType(json.optInt("section_type")), json, app);
				item.setItemType(ItemType.ADS_ARTICLE);
				item.setList_show(ContentUtils.getNonNullString(json, "list_show"));
				item.setList_click(ContentUtils.getNonNullString(json, "list_click"));
				item.setDetail_show(ContentUtils.getNonNullString(json, "detail_show"));
				item.setIs_redirect(json.optBoolean("is_redirect", false));
				item.setAd_redirect_type(json.optInt("redirect_type"));
				item.setAd_redirect_address(ContentUtils.getNonNullString(json, "redirect_url"));
				item.setAd_show_type(json.optInt("show_type"));
				ItemCacheEntry entry = new ItemCacheEntry();
				entry.item = item;
				entry.sectionId = item.getSectionId();
				// The server's position value is stored in pageCount.
				entry.pageCount = json.optInt("position");
				entry.startTime = json.optLong("start_time");
				entry.endTime = json.optLong("end_time");
				itemAds.add(entry);
			}
			app.setAdsItems(itemAds);
			AppStorage.saveItemAdList(itemAds);

			HashMap detailAds = new HashMap();
			array = result.optJSONArray("detail");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				DetailAd ad = new DetailAd();
				// both go into the page template with String.replace, so never null
				ad.url = json.optString("url", "");
				ad.data = json.optString("data", "");
				ad.type = json.optInt("type");
				ad.trackUrl = ContentUtils.getNonNullString(json, "track_url");
				ad.startTime = json.optLong("start_time");
				ad.endTime = json.optLong("end_time");
				detailAds.put(keyOf(json), ad);
			}
			app.setAdsDetailMap(detailAds);
			AppStorage.saveDetailAdList(detailAds);

			ArrayList subAds = new ArrayList();
			array = result.optJSONArray("sub");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				// Sub ads that have already ended are dropped here. end_time is in Unix seconds,
				// so the clock is divided by 1000, and an end_time of 0 or a missing one means no
				// end. For example, end 1000 with the clock at 2000 s is skipped.
				if (json.optLong("end_time") > 0 && json.optLong("end_time") < System.currentTimeMillis() / 1000L) {
					continue;
				}
				subAds.add(new AdInfo(ContentUtils.getNonNullString(json, "image"),
						json.optLong("start_time"), json.optLong("end_time"), json.optInt("place"),
						ContentUtils.getNonNullString(json, "list_show"),
						ContentUtils.getNonNullString(json, "list_click"),
						ContentUtils.getNonNullString(json, "detail_show"),
						json.optInt("redirect_type"), ContentUtils.getNonNullString(json, "redirect_url")));
			}
			app.setSubAds(subAds);
			AppStorage.saveSubAdList(subAds);

			JSONObject addData = result.optJSONObject("adddata");
			// A missing adddata object leaves the previous AdData in App and on disk.
			if (addData != null) {
				AdData data = new AdData();
				data.url = ContentUtils.getNonNullString(addData, "url");
				data.type = addData.optInt("type");
				data.position = addData.optInt("position");
				// The weight defaults to 0 when absent.
				data.weight = (float) addData.optDouble("weight", 0);
				data.startTime = addData.optLong("start_time");
				data.endTime = addData.optLong("end_time");
				app.setAdsAddData(data);
				AppStorage.saveAdData(data);
			}
		} catch (BaseException e) {
			LogUtil.error("Update Advertisement Error!", e.toString());
		} catch (JSONException e) {
			LogUtil.error("Parse Advertisement Error!", e.toString());
		}
	}

	private static String keyOf(JSONObject json) {
		// Banner, section and detail ads all use this key, so the same section id and type give
		// the same key in each map.
		return Advertisement.makeKey(ContentUtils.getNonNullString(json, "section_id"), json.optInt("section_type"));
	}

	private static Advertisement.AdDetail parseAdDetail(JSONObject json) {
		Advertisement.AdDetail detail = new Advertisement.AdDetail();
		detail.imageUrl = ContentUtils.getNonNullString(json, "image");
		detail.url = ContentUtils.getNonNullString(json, "url");
		detail.trackUrl = ContentUtils.getNonNullString(json, "track_url");
		detail.orientation = json.optInt("orientation");
		detail.startTime = json.optLong("start_time");
		detail.endTime = json.optLong("end_time");
		return detail;
	}

	/** Caches an ad image so the cover page can show it without waiting. */
	private static void download(String url) {
		// Null and empty URLs are skipped, because a cover entry may lack an image.
		if (!TextUtils.isEmpty(url)) {
			HttpUtil.downloadIfMissing(url);
		}
	}
}
