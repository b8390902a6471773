/*
 * Fetches one page of a section's follow users from a server and turns the JSON reply into
 * UserInfo objects. fetchFollowUsers picks the ids to send from the section type, posts them and
 * hands the raw response to parseUserList. parseUserList normalizes the section type, fills each
 * user and adjusts avatars for QQ types.
 */
package com.peldevo.pad.api;

import android.util.Log;

import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.UserInfo;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserService {

	/**
	 * For types reporting isXGNormal, the current account id is sent as section id and the
	 * section's own id as user id; other types send their first and second section ids. The user
	 * id is left out when null.
	 */
	public static ArrayList fetchFollowUsers(String url, Section section, int page) throws BaseException {
		String sectionId;
		String userId;
		SectionType type = section.getSectionType();
		if (type.isXGNormal()) {
			sectionId = AccountUtil.getCurrentUserId();
			userId = section.getId();
		} else {
			sectionId = section.getFirstSectionId();
			userId = section.getSecondSectionId();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("sectionid", sectionId);
		params.put("sectiontype", new StringBuilder().append(type.getOptSectionTypeValue()).toString());
		if (userId != null) {
			params.put("userid", userId);
		}
		// Asks for the given page with 20 users per page; failures from httpPostWithRetry
		// propagate as BaseException.
		params.put("pi", new StringBuilder().append(page).toString());
		params.put("count", "20");
		String responseString = HttpUtil.httpPostWithRetry(url, params);
		return parseUserList(sectionId, type, responseString);
	}

	/**
	 * Maps SINA and QQ to their _DEFINED variants and isXGNormal types to NORMAL; the original
	 * type still decides the avatar rule. A JSON error stops parsing and returns the users read so
	 * far, possibly none.
	 */
	private static ArrayList parseUserList(String sectionId, SectionType type, String response) {
		SectionType sectionType = type;
		if (sectionType.isXGNormal()) {
			sectionType = SectionType.NORMAL;
		} else if (sectionType == SectionType.SINA) {
			sectionType = SectionType.SINA_DEFINED;
		} else if (sectionType == SectionType.QQ) {
			sectionType = SectionType.QQ_DEFINED;
		}
		ArrayList users = new ArrayList();
		try {
			JSONObject jObj = new JSONObject(response);
			JSONArray list = jObj.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject userJobj = list.getJSONObject(i);
				UserInfo userInfo = new UserInfo();
				String userId = ContentUtils.getNonNullString(userJobj, "id");
				// Checked on the remapped type: when it reports isXGNormal, each user becomes its
				// own section; otherwise all users share the requested section id.
				if (sectionType.isXGNormal()) {
					userInfo.setSectionId(userId);
				} else {
					userInfo.setSectionId(sectionId);
				}
				userInfo.setSectionType(sectionType);
				userInfo.setUserId(userId);
				userInfo.setScreenName(ContentUtils.getNonNullString(userJobj, "screen_name"));
				String avatar = ContentUtils.getNonNullString(userJobj, "avatar");
				// QQ头像地址规律
				if ((type == SectionType.QQ || type == SectionType.QQ_DEFINED) && !"".equals(avatar)) {
					avatar = new StringBuilder().append(avatar).append("/50").toString(); 
				}
				userInfo.setAvatar(avatar);
				// Only a "type" value of exactly "2" sets alive.
				boolean isAlive = "2".equals(ContentUtils.getNonNullString(userJobj, "type"));
				userInfo.setAlive(isAlive);
				users.add(userInfo);
			}
		} catch (JSONException e) {
			Log.i("UserService", "getFollowUsers", e);
		}
		return users;
	}
}
