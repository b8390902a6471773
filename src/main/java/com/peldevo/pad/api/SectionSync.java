/*
 * Keeps the server's subscription list and the local one in step. syncSections serializes local
 * sections and their sub-sections to Base64 JSON, posts them with an optional list version and
 * account, parses the returned section tree, clears the pending-sync flags, then merges the result
 * into the local objects so existing instances keep their state. Both entry points are
 * synchronized on the class, so only one sync runs at a time.
 */
package com.peldevo.pad.api;

import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.SyncResult;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.Base64Util;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.SectionAuth;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SectionSync {
	/**
	 * Flattens to an array of {sectionid, sectiontype}, each sub-section following its parent with
	 * "parentid", e.g. parent A with sub B gives [A, B(parentid A)]; only one level of
	 * sub-sections is written. A null or empty list gives "", which the caller treats as "send no
	 * idlist".
	 */
	public static String serializeSections(ArrayList<Section> list) throws JSONException {
		if (list != null && !list.isEmpty()) {
			JSONArray array = new JSONArray();
			for (Section section : list) {
				JSONObject param = new JSONObject();
				param.put("sectionid", section.getId());
				param.put("sectiontype", section.getSectionType().getValue());
				array.put(param);
				ArrayList<Section> sublist = section.getSubSetionList();
				if (sublist != null) {
					for (Section sub : sublist) {
						JSONObject subparam = new JSONObject();
						subparam.put("sectionid", sub.getId());
						subparam.put("sectiontype", sub.getSectionType().getValue());
						subparam.put("parentid", section.getId());
						array.put(subparam);
					}
				}
			}
			return Base64Util.encodeToString(array.toString().getBytes());
		}
		return "";
	}

	/**
	 * With null sections the request carries only the account, and every returned section is new
	 * to the merge, so all are flagged to update.
	 */
	public static synchronized SyncResult syncSectionsByAccount(String account) throws BaseException, JSONException {
		return syncSections(null, account, null);
	}

	/**
	 * 同步服务器与当前帐户的订阅源
	 * 
	 * @param sections
	 *            订阅源列表
	 * @param account
	 *            帐户
	 * @param listversion
	 *            订阅列表版本
	 */
	public static synchronized SyncResult syncSections(ArrayList<Section> sections, String account,
			String listversion) throws BaseException, JSONException {
		App app = App.getInstance();
		// 列表为空且未确认空列表同步时，不提交列表版本
		if ((sections == null || sections.isEmpty())
				&& !ConfigPrefs.getConfigFlag("section_list_empty_sync_confirm", app)) {
			listversion = null;
		}
		String url = "http://api.newsapp.example/i/section/syncsections.json?key=YOUR_API_KEY";
		HashMap<String, String> params = new HashMap<String, String>();
		String sectionsStr = serializeSections(sections);
		// An empty serialization leaves "idlist" out of the request entirely rather than sending
		// an empty value.
		if (sectionsStr != null && sectionsStr.length() > 0) {
			params.put("idlist", sectionsStr);
		}
		if (listversion != null) {
			params.put("sectionversion", listversion);
		}
		if (account != null && account.length() > 0) {
			params.put("xianguoaccount", account);
		}
		// If the post or the JSON parsing throws, the flag writes below are never reached, so the
		// pending-sync state survives a failed attempt.
		String result = HttpUtil.httpPost(url, params);
		ArrayList<Section> resultSections = new ArrayList<Section>();
		JSONObject json = new JSONObject(result);
		// A missing or null "data" leaves an empty list, and the merge then returns an empty list
		// as well.
		if (!json.isNull("data")) {
			JSONArray sectionsArray = json.getJSONArray("data");
			resultSections = parseSections(sectionsArray);
		}
		String newListVersion = ContentUtils.getNonNullString(json, "sectionversion");
		SyncResult syncResult = new SyncResult();
		syncResult.setSectionList(resultSections);
		syncResult.setSectionListVersion(newListVersion);
		ConfigPrefs.putConfigBoolean("section_to_sync", false, app);
		ConfigPrefs.putConfigBoolean("section_list_empty_sync_confirm", false, app);
		syncResult.setSectionList(mergeSections(sections, syncResult.getSectionList()));
		return syncResult;
	}

	/**
	 * 合并现有列表（本地或者服务器上）的订阅源与服务器上的最新订阅
	 * 
	 * @param currentSections 本地或者服务器上现有的订阅列表，如果不存在则可传null
	 * @param syncSections 服务器上的最新订阅列表
	 */
	private static ArrayList<Section> mergeSections(ArrayList<Section> currentSections, ArrayList<Section> syncSections) {
		// Keys join the id and the type value as text, e.g. id "123" with type 4 becomes "1234".
		HashMap<String, Section> map = new HashMap<String, Section>();
		if (currentSections != null) {
			for (Section s : currentSections) {
				map.put(s.getId() + s.getSectionType().getValue(), s);
			}
		}

		ArrayList<Section> sections = new ArrayList<Section>();
		// The result follows the server's order; local sections the server did not return are
		// dropped, and entries without an id or type are skipped. A matched local object is kept
		// but takes the server's sub-list, title and screen name, while a new server section is
		// flagged to update.
		for (Section rs : syncSections) {
			if (rs.getId() == null || rs.getSectionType() == null) {
				continue;
			}
			Section section = map.get(rs.getId() + rs.getSectionType().getValue());
			if (section != null) {
				section.setSubSetionList(rs.getSubSetionList());
				section.setTitle(rs.getTitle());
				section.setScreenName(rs.getScreenName());
				sections.add(section);
			} else {
				rs.setToUpdate(true);
				sections.add(rs);
			}
			// SINA, QQ and RENREN sections are handed to SectionAuth whether they matched a local
			// section or are new.
			if (rs != null && rs.getSectionType() == SectionType.SINA) {
				SectionAuth.saveSinaSection(rs);
			} else if (rs.getSectionType() == SectionType.QQ) {
				SectionAuth.saveQqSection(rs);
			} else if (rs.getSectionType() == SectionType.RENREN) {
				SectionAuth.saveRenrenSection(rs);
			}
		}
		return sections;
	}

	/**
	 * Recursive: "SubSection.data" is parsed at any depth. A "type" of "2" marks a section alive,
	 * and QQ avatars get "/50". A missing "sectiontype" makes getInt throw, which aborts the whole
	 * sync.
	 */
	private static ArrayList<Section> parseSections(final JSONArray sectionsArray) throws JSONException {
		ArrayList<Section> sections = new ArrayList<Section>();
		for (int i = 0; i < sectionsArray.length(); i++) {
			Section section = new Section();
			JSONObject obj = sectionsArray.getJSONObject(i);
			String sectionid = ContentUtils.getNonNullString(obj, "sectionid");
			section.setId(sectionid);
			SectionType sectionType = SectionType.getSectionType(obj.getInt("sectiontype"));
			section.setSectionType(sectionType);
			section.setTitle(ContentUtils.getPlainText(obj, "section_title"));
			section.setScreenName(ContentUtils.getNonNullString(obj, "screen_name"));
			String avatar = ContentUtils.getNonNullString(obj, "avatar");
			if (sectionType == SectionType.QQ || sectionType == SectionType.QQ_DEFINED) {
				avatar += "/50";
			}
			section.setAvatar(avatar);
			String typeStr = ContentUtils.getNonNullString(obj, "type");
			if ("2".equals(typeStr)) {
				section.setIsAlive(true);
			} else {
				section.setIsAlive(false);
			}
			if (!obj.isNull("SubSection")) {
				JSONObject subSectionObj = obj.getJSONObject("SubSection");
				if (subSectionObj != null && !subSectionObj.isNull("data")) {
					JSONArray subSectionsArray = subSectionObj.getJSONArray("data");
					section.setSubSetionList(parseSections(subSectionsArray));
				}
			}
			sections.add(section);
		}
		return sections;
	}
}
