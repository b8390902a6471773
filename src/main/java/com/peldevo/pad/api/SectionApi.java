/*
 * Turns server JSON into SectionGroup objects through three static methods. searchSections and
 * getSectionDetail post form parameters with HttpUtil.httpPostWithRetry and parse the reply.
 * parseSectionList parses a JSON array string that the caller supplies. Each method catches
 * JSONException and logs it. The list methods then return the groups parsed before the failure,
 * and getSectionDetail returns whatever group it had already created.
 */
package com.peldevo.pad.api;

import android.text.TextUtils;

import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.LogUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目相关API
 */
public final class SectionApi {

	/**
	 * 搜索订阅
	 * 
	 * @param keyword
	 *            关键字
	 * @param page
	 *            页数
	 */
	public static List searchSections(final String keyword, final int page)
			throws BaseException {


		// Every value goes in as a String: page 3 is sent as "pi"="3", and each request asks for a
		// fixed page size of 25.
		final Map params = new HashMap();
		params.put("keyword", keyword);
		params.put("pi", new StringBuilder(String.valueOf(page)).toString());
		params.put("count", new StringBuilder(String.valueOf(25)).toString());
		
		final List sectionList = new ArrayList();
		final String response = HttpUtil.httpPostWithRetry(
				"http://api.feedreader.example/i/section/search.json?key=YOUR_API_KEY", params);

		// A null response skips parsing and returns the empty list. A reply containing the quoted
		// marker "no result" also gives an empty list, without attempting to parse it as an array.
		if (response != null) {
			if (response.contains("\"no result\"")) {

			}
			else {
				try {
					final JSONArray json = new JSONArray(response);
					for (int i = 0; i < json.length(); i++) {
						SectionGroup section = new SectionGroup();
						JSONObject jsonItem = json.getJSONObject(i);
						section.setSectionId(ContentUtils.getNonNullString(
								jsonItem, "section_id"));
						section.setTitle(ContentUtils.getPlainText(jsonItem,
								"title"));
						
						section.setAvatar(ContentUtils.getNonNullString(
								jsonItem, "avatar"));
						section.setFansnum(ContentUtils.getNonNullString(
								jsonItem, "fans_num"));
						section.setDoingsnum(ContentUtils.getNonNullString(
								jsonItem, "doings_num"));
						section.setScore(ContentUtils.getNonNullString(
								jsonItem, "score"));
						section.setDescription(ContentUtils.getNonNullString(
								jsonItem, "description"));
						// getInt throws JSONException when "section_type" or "is_recommend" is
						// missing. That ends the loop, so only the items before the bad entry are
						// returned.
						section.setSectionType(SectionType
								.getSectionType(jsonItem.getInt("section_type")));
						// Any non-zero value marks the group as recommended. Zero leaves the
						// group's default flag untouched.
						if (jsonItem.getInt("is_recommend") != 0) {
							section.setRecommend(true);
						}
						sectionList.add(section);
					}
				}
				catch (final JSONException e) {
					LogUtil.error("Parse Search Section List Error!", e.toString());
				}
			}
		}
		return sectionList;
	}

	/**
	 * 获取订阅详情
	 */
	public static SectionGroup getSectionDetail(final Section section)
			throws BaseException {
		// Stays null when the response is null or empty. Callers such as SectionDetailTask treat
		// null as a failed load.
		SectionGroup sectionGroup = null;
		final Map params = new HashMap();

		// The section type goes to the server as its numeric value, not its name.
		params.put("sectionid", section.getId());

		params.put("sectiontype", new StringBuilder(String.valueOf(section
				.getSectionType().value)).toString());

		final String url = "http://api.feedreader.example/i/section/sectiondetail.json?key=YOUR_API_KEY";

		final String response = HttpUtil.httpPostWithRetry(url, params);
		if (!TextUtils.isEmpty(response)) {

			try {
				final JSONObject jsonItem = new JSONObject(response);
				// The group is created before the fields are read. If a later getInt fails, the
				// partly filled group is still returned.
				sectionGroup = new SectionGroup();
				sectionGroup.setSectionId(ContentUtils.getNonNullString(
						jsonItem, "section_id"));
				sectionGroup.setTitle(ContentUtils.getPlainText(jsonItem,
						"title"));

				sectionGroup.setAvatar(ContentUtils.getNonNullString(jsonItem,
						"avatar"));
				sectionGroup.setFansnum(ContentUtils.getNonNullString(jsonItem,
						"fans_num"));
				sectionGroup.setDoingsnum(ContentUtils.getNonNullString(
						jsonItem, "doings_num"));
				sectionGroup.setScore(ContentUtils.getNonNullString(jsonItem,
						"score"));
				sectionGroup.setDescription(ContentUtils.getNonNullString(
						jsonItem, "description"));
				sectionGroup.setSectionType(SectionType
						.getSectionType(jsonItem.getInt("section_type")));

			}
			catch (final JSONException e) {
				LogUtil.error("Parse Search Section List Error!", e.toString());
			}
		}

		return sectionGroup;
	}

	/**
	 * 解析订阅列表
	 * 
	 * @param optType
	 *            类型
	 * @param jsonString
	 *            json字符串
	 */
	public static ArrayList parseSectionList(final int optType,
			final String jsonString) {
		// Unlike searchSections, this method makes no request; jsonString is parsed as given. A
		// malformed string produces a logged error and an empty list.
		final ArrayList sectionList = new ArrayList();
		try {
			final JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				final SectionGroup sectionGroup = new SectionGroup();
				final JSONObject jsonItem = jsonArray.getJSONObject(i);

				String sectionId = ContentUtils.getNonNullString(jsonItem,
						"section_id");

				final String id = ContentUtils.getNonNullString(jsonItem, "id");
				final int type = jsonItem.getInt("section_type");

				// For the two user-defined weibo types, the id is built from both fields. For
				// example, section_id "abc" and id "42" become "abc$42". Every other type uses the
				// plain "id" value.
				if (type == SectionType.SINA_DEFINED.value || type == SectionType.QQ_DEFINED.value) {
					sectionId = new StringBuilder(String.valueOf(sectionId)).append("$")
							.append(id).toString();
				}
				else {
					sectionId = id;
				}

				sectionGroup.setSectionId(sectionId);

				final String title = ContentUtils.getPlainText(jsonItem, "title");
				sectionGroup.setTitle(title);
				
				sectionGroup.setDoingsnum(ContentUtils.getNonNullString(
						jsonItem, "doings_num"));
				sectionGroup.setFansnum(ContentUtils.getNonNullString(jsonItem,
						"fans_num"));
				sectionGroup.setScore(ContentUtils.getNonNullString(jsonItem,
						"score"));

				String avatar = ContentUtils.getNonNullString(jsonItem,
						"avatar");

				// Only for type value 51, "/50" is appended to the avatar, so "img" becomes
				// "img/50".
				if (type == 51) {
					avatar = new StringBuilder(String.valueOf(avatar)).append("/50")
							.toString();
				}

				sectionGroup.setAvatar(avatar);

				if (jsonItem.has("verified")) {
					sectionGroup.setVerified(jsonItem.getBoolean("verified"));
				}

				final SectionType sectionType = SectionType.getSectionType(type);
				sectionGroup.setSectionType(sectionType);

				// fansNum stays 0 when "followers_count" is absent, and then no prefix is added to
				// the description.
				int fansNum = 0;
				if (jsonItem.has("followers_count")) {
					fansNum = jsonItem.getInt("followers_count");
				}
				String description = ContentUtils.getNonNullString(jsonItem,
						"description");
				// Guards against a null description so that the concatenation below never produces
				// the text "null".
				if (description == null) {
					description = "";
				}
				if (fansNum != 0) {
					// The prefix depends on optType. With 120 followers and description "News",
					// optType 4 or 5 gives "120粉丝.News" and optType 0 gives "120人关注.News". Any
					// other optType leaves the description unchanged.
					if (optType == 5
							|| optType == 4) {
						description = new StringBuilder(String.valueOf(fansNum))
								.append("粉丝.").append(description).toString();
					}
					else if (optType == 0) {
						description = new StringBuilder(String.valueOf(fansNum))
								.append("人关注.").append(description).toString();
					}
				}

				sectionGroup.setDescription(description);

				sectionList.add(sectionGroup);

			}
		}
		catch (final JSONException e) {
			LogUtil.error("Parse Search Section List Error!", e.toString());
		}
		return sectionList;
	}
}
