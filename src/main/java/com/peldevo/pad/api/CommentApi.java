/*
 * Fetches, counts and posts comments on an item through a remote JSON API. Each public method
 * builds a form-parameter map from the Item, adds the owner id and, if present, the media id for
 * RENREN sections, posts it with HttpUtil.httpPostWithRetry and reads the JSON reply. getComments
 * passes its reply to parseCommentList, which turns each entry into a Comment through
 * parseComment, hot comments first and then regular ones. All methods are static and share no
 * state.
 */
package com.peldevo.pad.api;

import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Comment;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentApi {
	/**
	 * Returns a raw list of Comment objects. nextIndex is the paging cursor carried by comments
	 * from an earlier page, and the page size is fixed at 20.
	 */
	public static ArrayList getComments(Item item, String nextIndex,
			String ctype) throws BaseException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sectionid", item.getSectionId());
		params.put("sectiontype", item.getSectionType().getValue() + "");
		params.put("status_id", item.getItemId());
		params.put("next", nextIndex);
		params.put("count", "20");
		params.put("ctype", ctype);
		// For RENREN sections the server also needs the owner id; mediaid is sent only when the
		// item has one.
		if (item.getSectionType() == SectionType.RENREN) {
			params.put("objuid", item.getOwnerId());
			if (item.getMediaId() != null)
				params.put("mediaid", item.getMediaId());
		}
		String json =HttpUtil.httpPostWithRetry("http://api.newsreader.example/i/comments/show.json?key=YOUR_API_KEY",params);
		item.getSectionType().getValue();
		// The result is never null: a null, "null" or unparseable reply gives an empty list.
		ArrayList allComments = parseCommentList(json);
		return allComments;
	}

	/**
	 * Returns three ints in a fixed order: comment count, likes, dislikes. Slots are filled one by
	 * one, so a reply with comment_count 7 but no like_num yields [7, 0, 0], because getInt throws
	 * and the rest keep their default 0.
	 */
	public static int[] getCommentCounts(Item item) throws BaseException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sectionid", item.getSectionId());
		params.put("sectiontype", item.getSectionType().getValue() + "");
		params.put("status_id", item.getItemId());
		if (item.getSectionType() == SectionType.RENREN) {
			params.put("objuid", item.getOwnerId());
			if (item.getMediaId() != null)
				params.put("mediaid", item.getMediaId());
		}
		String json = HttpUtil.httpPostWithRetry("http://api.newsreader.example/i/comments/counts.json?key=YOUR_API_KEY",params); 
		int[] commentCounts = new int[3];
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			commentCounts[0] = jsonObject.getInt("comment_count");
			commentCounts[1] = jsonObject.getInt("like_num");
			commentCounts[2] = jsonObject.getInt("dislike_num");
		} catch (JSONException ignored) {
		}
		return commentCounts;
	}

	/**
	 * sectionId and sectionType are sent as given rather than read from the item, but the RENREN
	 * check still uses the item's own section type. Returns the new comment's id, or null when the
	 * reply is null, is not JSON or has result false.
	 */
	public static String submitComment(String sectionId, int sectionType,
			Item item, String comment) throws BaseException {
		String commentKey = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("sectionid", sectionId);
		params.put("sectiontype", sectionType + "");
		params.put("status_id", item.getItemId());
		params.put("status", comment);
		if (item.getSectionType() == SectionType.RENREN) {
			params.put("objuid", item.getOwnerId());
			if (item.getMediaId() != null)
				params.put("mediaid", item.getMediaId());
		}
		String submitCommentResult = HttpUtil.httpPostWithRetry("http://api.newsreader.example/i/statuses/comment.json?key=YOUR_API_KEY",params);
		if (submitCommentResult != null) {
			try {
				JSONObject jsonObject = new JSONObject(submitCommentResult);
				// Error codes are checked before the result flag is read, so any BaseException
				// from here reaches the caller and is not caught below.
				ContentUtils.throwOnErrorCode(jsonObject);
				if (jsonObject.optBoolean("result", false)) {
					commentKey = ContentUtils.getNonNullString(jsonObject, "id");
				}
			} catch (JSONException e) {
				LogUtil.error("Submit Comment Error", e.toString());
			}
		}
		return commentKey;
	}

	/**
	 * Author fields come from the nested "beings" object, and the id, time and text come from the
	 * outer object. A missing "beings" or "time" throws JSONException, which ends the whole list
	 * parse in parseCommentList. Like count and liked flag fall back to 0 and false.
	 */
	private static Comment parseComment(JSONObject jsonObject, String nextIndex)
			throws JSONException {
		JSONObject userJSONObject = jsonObject.getJSONObject("beings");
		Comment comment = new Comment();
		comment.setAuthorName(ContentUtils.getNonNullString(userJSONObject,
				"screen_name"));
		String avatarPath = ContentUtils.getNonNullString(userJSONObject,
				"avatar");
		String type=ContentUtils.getNonNullString(userJSONObject, "type");
		// Only authors whose type is "2" get a home page and an experience value.
		if(type!=null&&"2".equals(type)){
			comment.setHasHomePage(true);
			comment.setAuthorExp(ContentUtils.getNonNullString(userJSONObject, "exp"));
		}else{
			comment.setHasHomePage(false);
		}
		comment.setAuthorAvatarPath(avatarPath);
		comment.setCommentId(ContentUtils.getNonNullString(jsonObject, "id"));
		comment.setCreateTime(jsonObject.getLong("time"));
		comment.setContent(ContentUtils
				.getNonNullString(jsonObject, "comment"));
		comment.setLikeNum(jsonObject.optInt("like_num", 0));
		comment.setHasLiked(jsonObject.optBoolean("like", false));
		comment.setAuthorId(ContentUtils.getNonNullString(userJSONObject, "id"));
		// Each comment carries its block's cursor, so any row can be used to ask for the next
		// page.
		comment.setNextIndex(nextIndex);
		return comment;
	}

	/**
	 * Keeps the reply's order: hot comments, then a "more" marker if hot has a cursor, then
	 * regular comments. For example, two hot comments with cursor "x" and three data comments give
	 * six entries. A JSONException stops parsing and returns whatever was added so far.
	 */
	private static ArrayList parseCommentList(String jsonString) {
		ArrayList allComments = new ArrayList();
		if (jsonString == null || jsonString.equals("null")) {
			return allComments;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (!jsonObject.isNull("hot")) {
					JSONObject hot = jsonObject.getJSONObject("hot");
					String nextIndex = ContentUtils.getNonNullString(hot,
							"nextIndex");
					JSONArray JSONArray = hot.getJSONArray("comments");				
					for (int i = 0; i < JSONArray.length(); i++) {
						Comment comment=parseComment(JSONArray.getJSONObject(i), nextIndex);
						comment.setHot(true);
						allComments.add(comment);
					}
					// placeholder entry that lets the list load more hot comments
					if (nextIndex!=null) {						
							// The marker has only an id, the hot flag and the cursor; every other
							// field keeps its default.
							Comment item=new Comment();
							item.setCommentId("more");
							item.setHot(true);
							item.setNextIndex(nextIndex);
							allComments.add(item);						
					}
				}

				// The "data" block is parsed the same way, but its comments are not marked hot and
				// no marker entry is appended.
				if (!jsonObject.isNull("data")) {
					JSONObject hot = jsonObject.getJSONObject("data");
					String nextIndex = ContentUtils.getNonNullString(hot,
							"nextIndex");
					JSONArray JSONArray = hot.getJSONArray("comments");
					for (int i = 0; i < JSONArray.length(); i++) {
						Comment comment=parseComment(JSONArray.getJSONObject(i), nextIndex);
						comment.setHot(false);
						allComments.add(comment);
					}
					
				}				
			} catch (JSONException e) {
				LogUtil.error("Parse CommentList Error", e.toString());
			}
		}
		return allComments;
	}
}
