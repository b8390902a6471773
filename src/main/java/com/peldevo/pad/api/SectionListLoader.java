/*
 * Fetches the subscriber's section tags and section groups over HTTP POST, turns the JSON into
 * SectionTag, Tag and SectionGroup models, and caches them through AppStorage and ConfigPrefs.
 * startUpdate runs on a BackgroundTask and sends the stored section_version, and the reply is
 * either parsed by parseSectionList or, for "ok" or a failed request, replaced by the saved tags.
 * parseSectionList writes the version keys before it reads "data", then saves whatever list it
 * ends with. parseSectionGroups, parseDefaultSections and SectionGroupUpdateTask fill SectionGroup
 * lists the same way, with the nested parsers catching their own exceptions and returning what
 * they built before the failure.
 */
package com.peldevo.pad.api;

import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionTag;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.Tag;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SectionListLoader {

	/**
	 * The result is not returned: it is published through App.setSectionTagList once the
	 * background work ends.
	 */
	public static void startUpdate() {
		new BackgroundTask() {
			@Override
			public final void doTask() {
				HashMap postDataItems = new HashMap();
				String version = ConfigPrefs.getStringWithDefault(
						"section_version", "", App.getInstance());
				postDataItems.put("sectionversion", version);
				String response = null;

				try {
					response = HttpUtil.httpPostWithRetry(
							"http://api.newsreader.example/i/subscriber/tags.json?key=YOUR_API_KEY",
							postDataItems);
				} catch (BaseException e) {
					// On failure response stays null, which selects the stored tag list below.
					LogUtil.error("Update SectionGrounpList Error!",
							e.toString());
				}

				ArrayList sectionTagList = null;
				// A failed request, or "ok" for an unchanged version, falls back to the tags last
				// saved by parseSectionList.
				if (response != null && !response.equals("\"ok\"")) {
					sectionTagList = SectionListLoader
							.parseSectionList(response);
				} else {
					sectionTagList = AppStorage.loadSectionTags();
				}

				App.getInstance().setSectionTagList(sectionTagList);
			}
		}.start();
	}

	/**
	 * Returns an empty list, and saves nothing, for null, empty or "ok" content. Otherwise the
	 * version keys are written first, so a reply without "data" still updates section_version.
	 */
	protected static ArrayList parseSectionList(String content) {
		ArrayList sectionTagList = new ArrayList();
		if ((content != null) && (content.length() != 0)) {
			if (!content.equals("\"ok\"")) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String sectionListVersion = ContentUtils.getNonNullString(
							jsonObject, "sectionversion");
					String newSectionVersion = ContentUtils.getNonNullString(
							jsonObject, "newversion");
					ConfigPrefs.putConfigString("section_version",
							sectionListVersion, App.getInstance());
					// The new-section flag is set only when newversion is non-empty and differs
					// from the stored value, e.g. stored "3" and reply "4" stores "4" and sets
					// has_new_section; a second reply of "4" changes nothing, and the flag is
					// never cleared here.
					if ((newSectionVersion != null)
							&& (!"".equals(newSectionVersion))
							&& (!newSectionVersion.equals(ConfigPrefs
									.getConfigString("new_section", App
											.getInstance())))) {
						ConfigPrefs.putConfigString("new_section",
								newSectionVersion, App.getInstance());
						ConfigPrefs.putConfigBoolean("has_new_section",
								true, App.getInstance());
					}

					// getJSONArray throws JSONException when "data" is missing, leaving the empty
					// list created above.
					sectionTagList = parseSectionTags(jsonObject
							.getJSONArray("data"));
				} catch (JSONException e) {
					LogUtil.error("Parse Section List Error!",
							e.toString());
				} catch (ArrayIndexOutOfBoundsException e) {
					// ignore
				}
				// Runs after the try, so an empty list from a failed parse, or the partial list
				// parseSectionTags returns, also replaces the saved tags.
				AppStorage.saveSectionTags(sectionTagList);
			}
		}

		return sectionTagList;
	}

	/**
	 * Catches its own exceptions and returns the tags built so far, e.g. if the third entry is not
	 * an object, the first two are returned.
	 */
	private static ArrayList parseSectionTags(JSONArray sectionTagsArray) {
		ArrayList sectionTagList = new ArrayList();
		try {
			for (int i = 0; i < sectionTagsArray.length(); i++) {
				JSONObject jsonObject = sectionTagsArray.getJSONObject(i);
				SectionTag sectionTag = new SectionTag();
				sectionTag.setTitle(ContentUtils.getNonNullString(jsonObject,
						"title"));
				sectionTag.setAvatar(ContentUtils.getNonNullString(jsonObject,
						"avatar"));
				sectionTag.setSectionId(ContentUtils.getNonNullString(
						jsonObject, "section_id"));

				// Only the exact string "1" marks a section as new; "0", "true" or a missing key
				// leave it unmarked.
				boolean isNewSection = "1".equals(ContentUtils.getNonNullString(
						jsonObject, "is_new"));

				if (isNewSection) {
					sectionTag.setNewSection(true);
				}

				// With "tags" missing or null, the tag list and description are left unset on this
				// SectionTag.
				if (!jsonObject.isNull("tags")) {
					JSONArray tagsArray = jsonObject.getJSONArray("tags");
					ArrayList tagList = new ArrayList();
					for (int j = 0; j < tagsArray.length(); j++) {
						JSONObject tagObject = tagsArray.getJSONObject(j);
						Tag tag = new Tag();
						tag.setTagId(ContentUtils.getNonNullString(tagObject,
								"tag_id"));
						tag.setTagName(ContentUtils.getNonNullString(tagObject,
								"tag_name"));
						tagList.add(tag);
					}

					sectionTag.setTagList(tagList);
					sectionTag.setDescription();
				}

				sectionTagList.add(sectionTag);
			}

			return sectionTagList;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			// ignore
		}

		return sectionTagList;
	}

	/**
	 * Hits the network only when the saved list is null or empty; parseSectionList then also saves
	 * the fetched tags. HTTP failures reach the caller as BaseException.
	 */
	public static ArrayList loadTags() throws BaseException {
		ArrayList sectionTagList = AppStorage.loadSectionTags();
		if (sectionTagList == null || sectionTagList.isEmpty()) {
			sectionTagList = parseSectionList(HttpUtil.httpPostWithRetry(
					"http://api.newsreader.example/i/subscriber/tags.json?key=YOUR_API_KEY",
					null));
		}
		return sectionTagList;
	}

	/**
	 * Expects a JSON array of strings; a parse error returns the keywords read before it, possibly
	 * none, while HTTP failures throw.
	 */
	public static List fetchTagKeywords() throws BaseException {
		List keywordList = new ArrayList();
		String keywordString = HttpUtil.httpPostWithRetry(
				"http://api.newsreader.example/i/section/tagkeyword.json?key=YOUR_API_KEY",
				null);
		try {
			JSONArray keywordArray = new JSONArray(keywordString);
			for (int i = 0; i < keywordArray.length(); i++) {
				keywordList.add(keywordArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keywordList;
	}

	/**
	 * The top level here is a JSON array, and unlike parseSectionList the result is not saved.
	 */
	public static ArrayList parseSectionGroups(String content) {
		ArrayList sectionGroupList = new ArrayList();
		if ((content != null) && (content.length() != 0)) {
			try {
				JSONArray groupArray = new JSONArray(content);
				sectionGroupList = parseSectionGroupArray(groupArray);
			} catch (JSONException e) {
				LogUtil.error("Parse Section List Error!",
						e.toString());
			} catch (ArrayIndexOutOfBoundsException e) {
				// ignore
			}
		}

		return sectionGroupList;
	}

	/**
	 * Recurses into "SubSection". Each level catches its own exceptions, so a bad child array
	 * yields a partial child list while the parent level carries on.
	 */
	private static ArrayList parseSectionGroupArray(JSONArray array) {
		ArrayList sectionGroupList = new ArrayList();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject tagObject = array.getJSONObject(i);
				SectionGroup sectionGroup = new SectionGroup();
				sectionGroup.setTitle(ContentUtils.getNonNullString(tagObject,
						"title"));
				sectionGroup.setAvatar(ContentUtils.getNonNullString(tagObject,
						"avatar"));
				sectionGroup.setImage(ContentUtils.getNonNullString(tagObject,
						"img"));
				sectionGroup.setSectionId(ContentUtils.getNonNullString(
						tagObject, "section_id"));
				// getInt throws when section_type is missing or not a number, which ends this
				// level's loop.
				sectionGroup.setSectionType(SectionType.getSectionType(tagObject
						.getInt("section_type")));
				sectionGroup.setDescription(ContentUtils.getNonNullString(
						tagObject, "description"));
				sectionGroup.setFansnum(ContentUtils.getNonNullString(
						tagObject, "fans_num"));
				sectionGroup.setScore(ContentUtils.getNonNullString(tagObject,
						"score"));
				sectionGroup.setDoingsnum(ContentUtils.getNonNullString(
						tagObject, "doings_num"));
				sectionGroup.setTagId(ContentUtils.getNonNullString(tagObject,
						"tag_id"));
				sectionGroup.setTagName(ContentUtils.getNonNullString(tagObject,
						"tag_name"));

				// Any non-null is_new value, even "0", marks the group as new, unlike the "1"
				// check in parseSectionTags.
				if (!tagObject.isNull("is_new")) {
					sectionGroup.setNewSection(true);
				}

				sectionGroupList.add(sectionGroup);
				// The parent is already in the list before its children are parsed.
				if (!tagObject.isNull("SubSection")) {
					ArrayList subSectionGroupList = parseSectionGroupArray(tagObject
							.getJSONArray("SubSection"));
					sectionGroup.setSubSectionGroupList(subSectionGroupList);
				}
			}
			return sectionGroupList;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			// ignore
		}

		return sectionGroupList;
	}

	/**
	 * Reads "sns", "userdefined" and "xgreader" in that order; a missing key stops at that point,
	 * and the groups added so far are still saved through saveSnsCenter.
	 */
	public static ArrayList parseDefaultSections(String content) {
		App app = App.getInstance();
		ArrayList defaultSectionGroups = new ArrayList();
		if ((content != null) && (content.length() != 0)) {
			if (!content.equals("\"ok\"")) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONArray snsArray = jsonObject.getJSONArray("sns");
					// Group types: 5 for sns entries, 6 for user-defined entries, 7 for the single
					// xgreader entry.
					addSectionGroups(defaultSectionGroups, snsArray, 5);
					JSONArray userDefinedArray = jsonObject
							.getJSONArray("userdefined");
					addSectionGroups(defaultSectionGroups, userDefinedArray, 6);
					JSONObject xgReaderObject = jsonObject
							.getJSONObject("xgreader");
					SectionGroup theSectionGroup = new SectionGroup();
					theSectionGroup.setTitle(ContentUtils.getNonNullString(
							xgReaderObject, "title"));
					theSectionGroup.setAvatar(ContentUtils.getNonNullString(
							xgReaderObject, "avatar"));
					theSectionGroup.setType(7);
					theSectionGroup.setSectionId(ContentUtils.getNonNullString(
							xgReaderObject, "id"));
					theSectionGroup.setSectionType(toSectionType(theSectionGroup
							.getSectionId()));
					theSectionGroup.setDescription(ContentUtils
							.getNonNullString(xgReaderObject, "description"));
					defaultSectionGroups.add(theSectionGroup);
				} catch (JSONException e) {
					LogUtil.error("Parse Section List Error!", e.toString());
				}
				AppStorage.saveSnsCenter(defaultSectionGroups, app);
			}
		}
		return defaultSectionGroups;
	}

	/**
	 * Appends to the caller's list, so entries added before a JSONException stay in it.
	 */
	private static void addSectionGroups(ArrayList sectionGroups,
			JSONArray array, int sectionGroupType) {
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject sectionObject = array.getJSONObject(i);
				SectionGroup theSectionGroup = new SectionGroup();
				theSectionGroup.setTitle(ContentUtils.getNonNullString(
						sectionObject, "title"));
				theSectionGroup.setAvatar(ContentUtils.getNonNullString(
						sectionObject, "avatar"));
				theSectionGroup.setType(sectionGroupType);
				theSectionGroup.setSectionId(ContentUtils.getNonNullString(
						sectionObject, "id"));
				theSectionGroup.setSectionType(toSectionType(theSectionGroup
						.getSectionId()));
				theSectionGroup.setDescription(ContentUtils.getNonNullString(
						sectionObject, "description"));
				sectionGroups.add(theSectionGroup);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps section ids to types, e.g. "usina" gives SINA and "xgreader" gives PELDEVO; any other
	 * id returns null, which is passed on to setSectionType.
	 */
	private static SectionType toSectionType(String identifier) {
		if ("sina".equals(identifier) || "usina".equals(identifier)) {
			return SectionType.SINA;
		}
		if ("qq".equals(identifier) || "uqq".equals(identifier)) {
			return SectionType.QQ;
		}
		if ("peldevo".equals(identifier) || "xgreader".equals(identifier)) {
			return SectionType.PELDEVO;
		}
		if ("renren".equals(identifier)) {
			return SectionType.RENREN;
		}
		if ("uqqzone".equals(identifier)) {
			return SectionType.QQ_DEFINED;
		}
		if ("urss".equals(identifier)) {
			return SectionType.NORMAL;
		}

		return null;
	}

	/**
	 * Posts the tag id and saves the parsed groups under that id. When the request throws, nothing
	 * is saved and the stored groups for the tag stay as they were.
	 */
	public static final class SectionGroupUpdateTask extends BackgroundTask {
		private final String tagId;

		public SectionGroupUpdateTask(String tagId) {
			this.tagId = tagId;
		}

		@Override
		public final void doTask() {
			HashMap postDataItems = new HashMap();
			postDataItems.put("tagid", tagId);

			String response = null;
			try {
				response = HttpUtil.httpPostWithRetry(
						"http://api.newsreader.example/i/subscriber/getsections.json?key=YOUR_API_KEY",
						postDataItems);
				ArrayList sectionGroupList = SectionListLoader
						.parseSectionGroups(response);
				// A reply that fails to parse saves an empty list for this tag.
				AppStorage.saveSectionGroup(tagId, sectionGroupList);
			} catch (BaseException e) {
				e.printStackTrace();
			}
		}
	}
}
