/*
 * Fetches the reader's folder tree of feed sections and turns the JSON reply into a list of
 * SectionGroup objects. fetchFeedGroups posts the request, parseFeedGroups walks the top-level
 * folders, and parseSectionGroup builds each child group. Child groups either hang under their
 * folder or, for the root folder, sit directly in the result.
 */
package com.peldevo.pad.api;

import com.peldevo.pad.base.AppException;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SectionGroupApi {

  /**
   * Synchronized on the class, so concurrent callers fetch one at a time. The request sends an
   * empty parameter map and relies only on the key in the query string.
   */
  public static synchronized List fetchFeedGroups() throws BaseException {
    String url = "http://api.reader.example/i/reader/xianguofeed.json?key=YOUR_API_KEY";
    Map params = new HashMap();
    String response = HttpUtil.httpPostWithRetry(url, params);
    return parseFeedGroups(response);
  }

  /**
   * Null, "[]" and "null" replies return an empty list and skip the error check below. A folder
   * with no SubFolder is never added, because groups are only added inside that branch.
   */
  private static List parseFeedGroups(String responseText) throws AppException {
    ArrayList groupedFeeds = new ArrayList();
    if (responseText != null && !"[]".equals(responseText) && !"null".equals(responseText)) {
      try {
        JSONArray feedJSONArray = new JSONArray(responseText);
        for (int i = 0; i < feedJSONArray.length(); i++) {
          JSONObject parentFeedObj = feedJSONArray.getJSONObject(i);
          SectionGroup item = new SectionGroup();
          item.setSectionId(ContentUtils.getNonNullString(parentFeedObj, "folderid"));
          item.setTitle(ContentUtils.getNonNullString(parentFeedObj, "title"));
          item.setAvatar(ContentUtils.getNonNullString(parentFeedObj, "avatar"));

          if (!parentFeedObj.isNull("SubFolder")) {
            JSONArray subSectionGroupsArray = parentFeedObj.getJSONArray("SubFolder");
            // 根目录下的分组直接展开到顶层
            if (item.getTitle().equalsIgnoreCase("根目录")) {
              for (int j = 0; j < subSectionGroupsArray.length(); j++) {
                groupedFeeds.add(parseSectionGroup(subSectionGroupsArray.getJSONObject(j)));
              }
            } else {
              ArrayList<SectionGroup> subSectionGroupList = new ArrayList<SectionGroup>();
              for (int j = 0; j < subSectionGroupsArray.length(); j++) {
                subSectionGroupList.add(parseSectionGroup(subSectionGroupsArray.getJSONObject(j)));
              }
              item.setSubSectionGroupList(subSectionGroupList);
              groupedFeeds.add(item);
            }
          }
        }
      } catch (JSONException e) {
        // A JSON error stops the walk but keeps every group parsed before it.
        e.printStackTrace();
      }

      // Reached with an empty list when the array held no folders with children or failed on the
      // first one; the raw text then goes to checkErrorResponse.
      if (groupedFeeds.size() <= 0) {
        ContentUtils.checkErrorResponse(responseText);
      }
    }
    return groupedFeeds;
  }

  /**
   * Child groups read section_id rather than folderid. A missing or non-integer section_type
   * throws JSONException, which ends the parse of the whole reply.
   */
  private static SectionGroup parseSectionGroup(JSONObject jsonObj) throws JSONException {
    SectionGroup sectionGroup = new SectionGroup();
    sectionGroup.setSectionId(ContentUtils.getNonNullString(jsonObj, "section_id"));
    sectionGroup.setTitle(ContentUtils.getNonNullString(jsonObj, "title"));
    sectionGroup.setSectionType(SectionType.getSectionType(jsonObj.getInt("section_type")));
    sectionGroup.setAvatar(ContentUtils.getNonNullString(jsonObj, "avatar"));
    return sectionGroup;
  }
}
