/*
 * Builds the Section and SectionGroup objects the pad client works with: favorites chosen by login
 * state, account sections from the add-account call, fixed hot and default groups, recommended
 * groups fetched from the server, and user-defined sections. Network calls go through HttpUtil,
 * and private parsers turn the JSON into models, returning null or a partial list instead of
 * throwing on bad JSON. updateCoverItem is separate: it refreshes a section's cover fields and
 * unread count from freshly loaded SectionData, and it reads the section's position from
 * SectionManager.
 */
package com.peldevo.pad.api;

import android.text.TextUtils;

import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.SectionAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SectionFactory {
	/**
	 * A cloud login routes to createCloudFavorite, which can return null, so callers of this
	 * method must handle null too.
	 */
	public static Section getFavoriteSection() {
		return AccountUtil.isCloudLogin() ? createCloudFavorite() : createLocalFavorite();
	}
	
	/**
	 * Returns null when no cloud favorite id is stored or it is empty, so a cloud favorite is
	 * never built without an id.
	 */
	public static Section createCloudFavorite() {
		Section favSection = null;
		String fav = AccountUtil.getCloudFavoriteId();
		if (fav != null && fav.length() > 0) {
			favSection = new Section();
			favSection.setSectionType(SectionType.CLOUD_FAVORITE);
			favSection.setTitle(SectionType.CLOUD_FAVORITE.getName());
			favSection.setId(fav);
			favSection.setEnablePictureDownload(ConfigPrefs.isFavOfflineDownload());
		}
		return favSection;
	}
	
	/**
	 * Always builds a new section; the fixed id "-1" stands in for the absent server id.
	 */
	public static Section createLocalFavorite() {
		Section section = new Section();
		section.setSectionType(SectionType.LOCAL_FAVORITE);
		section.setTitle(SectionType.LOCAL_FAVORITE.getName());
		section.setEnablePictureDownload(ConfigPrefs.isFavOfflineDownload());
		section.setId("-1");
		return section;
	}
	
	/**
	 * Posts the credentials and the numeric type value as strings, with retries in HttpUtil; the
	 * result is null when the response has no entries or cannot be parsed.
	 */
	public static Section addAccount(SectionType st, String user, String pwd) throws BaseException {
		String url = "https://api.newsapp.example/i/share/addaccount.json?key=YOUR_API_KEY";
		Map<String, String> params = new HashMap<String, String>();
		params.put("secret", user);
		params.put("secretkey", pwd);
		params.put("sectiontype", st.value + "");
		String json = HttpUtil.httpPostWithRetry(url, params);
		return parseAccountSection(json, st);
	}
	
	/**
	 * Only the first entry of "list" is used. The account's title becomes the screen name, while
	 * the section title comes from the type's name. A QQ avatar gets "/50" appended, e.g.
	 * ".../avatar" becomes ".../avatar/50".
	 */
	private static Section parseAccountSection(String json, SectionType sectionType) {
		Section section = new Section();
		try {
			JSONObject result = new JSONObject(json);
			JSONArray sections = result.getJSONArray("list");
			if (sections == null || sections.length() <= 0) {
				return null;
			}
			JSONObject s = sections.getJSONObject(0);
			String sectionId = ContentUtils.getNonNullString(s, "section_id");
			String title = ContentUtils.getNonNullString(s, "title");
			String avatarUrl = ContentUtils.getNonNullString(s, "avatar");
			if (sectionType == SectionType.QQ) {
				avatarUrl += "/50";
			}
			section.setId(sectionId);
			section.setScreenName(title);
			section.setAvatar(avatarUrl);
			section.setTitle(sectionType.getName());
			section.setSectionType(sectionType);
			section.setToUpdate(true);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return section;
	}
	
	/**
	 * 更新订阅源封面图
	 */
	public static boolean updateCoverItem(Section section, final SectionData data, int unreadCnt) {
		// Returns true when the section changed. Null input returns false untouched, but every
		// other path stamps the update time in seconds first, even paths that return false.
		boolean anyChange = false;
		if (section == null || data == null) {
			return anyChange;
		}
		section.setUpdateTime(System.currentTimeMillis() / 1000);
		SectionType sectionType = data.getSectionType();

		// Favorite sections report a change without touching any cover fields.
		if (sectionType.isFavorite()) {
			anyChange = true;
			return anyChange;
		}
		boolean picExists = section.getCoverItemImage() != null;

		// With nothing unread and a cover image already set there is nothing to refresh; a section
		// without an image is refreshed even at zero unread.
		if (unreadCnt == 0 && picExists) {
			return anyChange;
		}

		String pictureUrl = null;
		String imageTitle = "";
		Item item = null;
		List<Item> list = data.getItems();
		// Picks the first item that has an image and falls back to item 0; for items [text, text,
		// photo] the cover is index 2.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				item = data.getItem(i);
				if (item.hasImage()) {
					break;
				}
				item = null;
			}
			if (item == null) {
				item = data.getItem(0);
			}
		} else {
			// No items means no cover change, though the update time was already set above.
			return false;
		}
		pictureUrl = ImageHelper.buildOriginalProxyUrl(item);
		imageTitle = item.getArticleTitle();
		// An empty article title falls back to the item content, then to "", so the cover title is
		// never null.
		if (imageTitle == null || "".equals(imageTitle)) {
			imageTitle = item.getContent();
		}
		if (imageTitle == null) {
			imageTitle = "";
		}
		section.setCoverItemTitle(imageTitle);

		// An empty proxy URL leaves the previous cover image in place instead of clearing it.
		if (!TextUtils.isEmpty(pictureUrl)) {
			section.setCoverItemImage(pictureUrl);
		}

		section.setRead(false);
		// Unread counts accumulate and are capped by getDefaultSpacing; with a cap of 10, a count
		// of 5 plus 8 new stores 10.
		int updateNum = section.getUpdateNum() + unreadCnt;
		if (updateNum > ScreenLayoutHelper.getDefaultSpacing()) {
			updateNum = ScreenLayoutHelper.getDefaultSpacing();
		}
		// 该订阅源不显示更新数量
		if ("1240931".equals(section.getId())) {
			updateNum = 0;
		}
		section.setUpdateNum(updateNum);
		section.setCoverItemContent(item.getContent());
		// The background resource name ends with the section's SectionManager index mod 4, so
		// index 6 gives "home_item_text_background_2" and neighbouring sections cycle through four
		// backgrounds.
		section.setCoverItemTextImageBackground("home_item_text_background_" + SectionManager.getInstance().indexOfSection(section.getId(), section.getSectionType().value) % 4);
		anyChange = true;
		return anyChange;
	}

	/**
	 * Builds a new list each call: one NORMAL group followed by four TAG groups, all flagged as
	 * recommended, so callers may change it freely.
	 */
	public static ArrayList<SectionGroup> getDefaultGroups() {
		ArrayList<SectionGroup> groups = new ArrayList<SectionGroup>();
		SectionGroup sg = null;
		sg = new SectionGroup();
		sg.setSectionId("1000002");
		sg.setTitle("每日资讯精选");
		sg.setAvatar("http://static.newsapp-res.example/lianbo/avatar/1000002/120/1383013751");
		sg.setRecommend(true);
		sg.setSectionType(SectionType.NORMAL);
		groups.add(sg);

		sg = new SectionGroup();
		sg.setSectionId("64");
		sg.setTitle("科技精选");
		sg.setAvatar("http://static.newsapp-res.example/site_com/client/tag/");
		sg.setRecommend(true);
		sg.setSectionType(SectionType.TAG);
		groups.add(sg);

		sg = new SectionGroup();
		sg.setSectionId("7");
		sg.setTitle("财经精选");
		sg.setAvatar("http://static.newsapp-res.example/site_com/client/tag/");
		sg.setRecommend(true);
		sg.setSectionType(SectionType.TAG);
		groups.add(sg);

		sg = new SectionGroup();
		sg.setSectionId("1");
		sg.setTitle("娱乐精选");
		sg.setAvatar("http://static.newsapp-res.example/site_com/client/tag/");
		sg.setRecommend(true);
		sg.setSectionType(SectionType.TAG);
		groups.add(sg);

		sg = new SectionGroup();
		sg.setSectionId("186");
		sg.setTitle("体育精选");
		sg.setAvatar("http://static.newsapp-res.example/site_com/client/tag/");
		sg.setRecommend(true);
		sg.setSectionType(SectionType.TAG);
		groups.add(sg);

		return groups;
	}
	
	/**
	 * When a Sina account is bound, its token and the SINA type value are added to the query so
	 * the server can tailor recommendations.
	 */
	public static ArrayList<SectionGroup> fetchRecommendGroups() throws BaseException {
		String url = "http://api.newsapp.example/i/section/recommend.json?key=YOUR_API_KEY";
		if (SectionAuth.isSinaBound()) {
			url += "&sectionid=" + SectionAuth.getSinaToken() + "&sectiontype=" + SectionType.SINA.value;
		}
		String json = HttpUtil.httpGet(url);
		return parseGroups(json);
	}
	
	/**
	 * Empty or null JSON gives an empty list. A JSONException part way through, such as a missing
	 * "section_type" at getInt, returns the groups parsed before it; the capacity of 5 is only an
	 * initial size.
	 */
	private static ArrayList<SectionGroup> parseGroups(String json) {
		ArrayList<SectionGroup> groups = new ArrayList<SectionGroup>(5);
		try {
			if(!TextUtils.isEmpty(json)){
				JSONObject resultJson = new JSONObject(json);
				JSONArray listJsonArray = resultJson.getJSONArray("list");
				int len = listJsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject group = listJsonArray.getJSONObject(i);
					SectionGroup sectionGroup = new SectionGroup();

					String sectionid = ContentUtils.getNonNullString(group, "section_id");
					String title = ContentUtils.getNonNullString(group, "title");
					String avatar = ContentUtils.getNonNullString(group, "avatar");
					int sectiontype = group.getInt("section_type");
					sectionGroup.setSectionId(sectionid);
					sectionGroup.setTitle(title);
					sectionGroup.setAvatar(avatar);
					sectionGroup.setSectionType(SectionType.getSectionType(sectiontype));
					groups.add(sectionGroup);
				}
			}
		} catch (JSONException e) {
			return groups;
		}
		return groups;
	}
	
	/**
	 * Fixed id "200" and the update flag make this section load on its next refresh.
	 */
	public static Section createHotSection() {
		Section section = new Section();
		section.setId("200");
		section.setTitle("发现");
		section.setSectionType(SectionType.HOT);
		section.setToUpdate(true);
		return section;
	}
	
	/**
	 * SINA and SINA_DEFINED become SINA_DEFINED, QQ and QQ_DEFINED become QQ_DEFINED, with the id
	 * prefixed as "userId$sectionId", e.g. "42" and "7" give "42$7", or "42$" for a null id; every
	 * other type becomes NORMAL. toSync is stored as the alive flag.
	 */
	public static Section createSection(String userId, SectionType sectionType, String sectionId, String title, boolean toSync) {
		SectionType st = SectionType.NORMAL;
		if (sectionId == null) {
			sectionId = "";
		}
		if (sectionType == SectionType.SINA || sectionType == SectionType.SINA_DEFINED) {
			st = SectionType.SINA_DEFINED;
			sectionId = userId + "$" + sectionId;
		} else if (sectionType == SectionType.QQ || sectionType == SectionType.QQ_DEFINED) {
			st = SectionType.QQ_DEFINED;
			sectionId = userId + "$" + sectionId;
		}
		Section section = new Section();
		section.setTitle(title);
		section.setScreenName(title);
		section.setSectionType(st);
		section.setId(sectionId);
		section.setIsAlive(toSync);
		return section;
	}
	
}
