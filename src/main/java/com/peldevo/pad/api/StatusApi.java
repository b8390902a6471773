/*
 * Loads section timelines from the reader service, parses them into Item objects, posts and
 * forwards statuses, and fetches article content, likes and recommendations. fetchItems builds the
 * endpoint and form parameters from the section, paging cursor and device state, then passes the
 * reply to parseItems. parseItems calls parseItem for each element, and parseItem fills article
 * and image fields through parseLinkContent and fillImageInfo. The status-posting methods share
 * postPicture. The class keeps no state of its own; results live in the Items passed in or
 * returned.
 */
package com.peldevo.pad.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldevo.pad.base.App;
import com.peldevo.pad.model.ComplexSection;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.LogUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.base.AppException;
import com.peldevo.pad.base.BaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatusApi {

  public static List fetchItems(Section section, String maxid, String sinceid, Integer count, int itemCount)
      throws BaseException {
    App app = App.getInstance();
    SectionType sectionType = section.getSectionType();
    int sectionTypeId = sectionType.getValue();
    String sectionId = section.getId();
    // Only a ComplexSection carries a tag; for plain sections it is null.
    String tag = section instanceof ComplexSection ? ((ComplexSection) section).getTagId() : null;
    Map<String, String> params = new HashMap<String, String>();
    String url;
    // For Weibo-type sections the tag picks the endpoint: 1, 2 and 3 select home timeline,
    // mentions and favorites. Any other value, including 0 and null, uses the generic get
    // endpoint. Non-Weibo HOT sections use getall; every other type uses get.
    if (sectionType.isWeibo()) {
      if (!"0".equals(tag)) {
        if ("1".equals(tag)) {
          url = "http://api.reader.example/i/status/hometimeline.json?key=YOUR_API_KEY";
        } else if ("2".equals(tag)) {
          url = "http://api.reader.example/i/status/mentions.json?key=YOUR_API_KEY";
        } else if ("3".equals(tag)) {
          url = "http://api.reader.example/i/favorites/getfavorites.json?key=YOUR_API_KEY";
        } else {
          url = "http://api.reader.example/i/status/get.json?key=YOUR_API_KEY";
        }
      } else {
        url = "http://api.reader.example/i/status/get.json?key=YOUR_API_KEY";
      }
    } else {
      if (sectionType == SectionType.HOT) {
        url = "http://api.reader.example/i/status/getall.json?key=YOUR_API_KEY";
      } else {
        url = "http://api.reader.example/i/status/get.json?key=YOUR_API_KEY";
      }
    }

    params.put("sectionid", sectionId);
    params.put("sectiontype", String.valueOf(sectionTypeId));
    // maxid takes priority, so when both cursors are given sinceid is dropped. itemCount is sent
    // only for HOT sections paging with maxid.
    if (maxid != null) {
      params.put("maxid", maxid);
      if (sectionType == SectionType.HOT) {
        params.put("itemcount", String.valueOf(itemCount));
      }
    } else if (sinceid != null) {
      params.put("sinceid", sinceid);
    }
    if (count != null) {
      params.put("count", count + "");
    }
    
    // Screen type picks the thumbnail flag: NORMAL sends "1", LARGE sends "2", and any other size
    // sends "0".
    if (DeviceUtil.getScreenType() == ScreenSize.NORMAL) {
      params.put("isThumb", "1");  	
    } else if (DeviceUtil.getScreenType() == ScreenSize.LARGE) {
      params.put("isThumb", "2");  	
    } else {
      params.put("isThumb", "0");  	
    }
    
    // 移动网络且非文章模式时不获取文章内容
    if (NetworkUtil.isMobileConnected() && !ConfigPrefs.getConfigFlag("article_mode", app)) {
      params.put("isShowContent", "0");
    } else {
      // Even on Wi-Fi or in article mode, this one section id always gets isShowContent "0".
      if ("1000459".equals(sectionId)) {
        params.put("isShowContent", "0");
      } else {
        params.put("isShowContent", "1");
      }
    }

    String response = HttpUtil.httpPostWithRetry(url, params);
    return parseItems(response, section, app);
  }

  /**
   * Each element is parsed with the section's title and type as defaults. Items parsed before a
   * failure stay in the returned list.
   */
  public static ArrayList parseItems(String responseText, Section section, Context context) throws AppException {
    ArrayList items = new ArrayList();
    try {
      JSONArray arr = null;
      // Null, "[]" and "null" replies give an empty list.
      if (responseText != null && !"[]".equals(responseText) && !"null".equals(responseText)) {
        arr = new JSONArray(responseText);
        for (int i = 0; i < arr.length(); i++) {
          JSONObject booKObj = arr.getJSONObject(i);
          items.add(parseItem(section.getTitle(), section.getSectionType(), booKObj, context));
        }
      }
    } catch (JSONException e) {
      // When the reply is not a JSON array, it is reread as an object. An error_code of "10001"
      // throws AppException asking for a new login. That exception escapes because the inner catch
      // handles only JSONException. Any other object, or non-JSON text, just returns the items
      // gathered so far.
      try {
        JSONObject result = new JSONObject(responseText);
        String err = null;
        if ("10001".equals(ContentUtils.getNonNullString(result, "error_code"))) {
          err = "10001";
          String description = "认证失效，需要重新登录！";
          throw new AppException(err, description);
        }
      } catch (JSONException e1) {

      }

    } catch (ArrayIndexOutOfBoundsException e) {
      // Do nothing!
    } catch (NumberFormatException e) {
      // Do nothing!
    } catch (ArrayStoreException e) {
      // Do nothing!
    }

    return items;
  }

  public static Item parseItem(String sectionTitle, SectionType sectionType, JSONObject itemObj, Context context)
      throws JSONException {
    Item item = new Item();
    item.setSectionId(ContentUtils.getNonNullString(itemObj, "section_id"));
    item.setSectionTitle(sectionTitle);
    // optInt returns -1 when section_type is absent. In that case the item takes the section's
    // type; otherwise its own type wins.
    int icsSectionType = itemObj.optInt("section_type", -1);
    if (icsSectionType == -1) {
      item.setSectionType(sectionType);
    } else {
      item.setSectionType(SectionType.getSectionType(icsSectionType));
    }
    item.setCommentNum(ContentUtils.getNonNullString(itemObj, "comment_num"));
    item.setTime(itemObj.optInt("time"));
    item.setItemId(ContentUtils.getNonNullString(itemObj, "id"));
    // The cursor follows the section type passed in, not the item's. Time-ordered types page by
    // time, so time 12345 gives cursor "12345". RENREN uses the server's next token, and all
    // others use the item id.
    if (sectionType == SectionType.QQ || sectionType == SectionType.QQ_DEFINED || sectionType == SectionType.TAG
        || sectionType == SectionType.HOT_SECTION || sectionType == SectionType.TAB || sectionType == SectionType.HOT) {
      item.setCursorId(String.valueOf(item.getTime()));
    } else if (sectionType == SectionType.RENREN) {
      item.setCursorId(ContentUtils.getNonNullString(itemObj, "next"));
    } else {
      item.setCursorId(item.getItemId());
    }

    String content = ContentUtils.getNonNullString(itemObj, "content");
    if (content == null) {
      content = "";
    }
    item.setContent(content);
    item.setMediaId(ContentUtils.getNonNullString(itemObj, "media_id"));
    item.setArticleAuthorName(ContentUtils.getNonNullString(itemObj, "author"));
    item.setArticleLink(ContentUtils.getNonNullString(itemObj, "originalurl"));
    item.setShareLink(ContentUtils.getNonNullString(itemObj, "share_url"));
    // 赞
    if (!itemObj.isNull("like")) {
      // Once like is present, dislike, likeNum and dislikeNum must be present too, or the
      // JSONException aborts the item.
      item.setLiked(itemObj.getBoolean("like"));
      item.setDisLiked(itemObj.getBoolean("dislike"));
      item.setLikeNum(itemObj.getInt("likeNum"));
      item.setDisLikeNum(itemObj.getInt("dislikeNum"));
    }

    JSONObject articleJsonArray = null;
    if (!itemObj.isNull("linkcontent")) {
      articleJsonArray = itemObj.getJSONObject("linkcontent");
      if (!articleJsonArray.isNull("title")) {
        // The type is set to ARTICLE before parseLinkContent runs, because that method only wraps
        // video links for ARTICLE items.
        item.setItemType(ItemType.ARTICLE);
        parseLinkContent(articleJsonArray, item);
      } else {
        item.setItemType(ItemType.TWEET_TEXT);
        item.setArticleTitle(ContentUtils.getNonNullString(itemObj, "title"));
      }
    } else {
      item.setItemType(ItemType.TWEET_TEXT);
      item.setArticleTitle(ContentUtils.getNonNullString(itemObj, "title"));
    }

    if (!itemObj.isNull("attribute")) {
      // 文章样式标记作为文章标签
      item.setArticleTag(ContentUtils.getNonNullString(itemObj, "attribute"));
    }
    // This call reads the item's own image. The retweet call below can replace it.
    fillImageInfo(context, item, itemObj);
    item.setOwnerId(ContentUtils.getNonNullString(itemObj, "owner_id"));
    item.setAuthorName(ContentUtils.getNonNullString(itemObj, "doings_source"));
    if (!itemObj.isNull("user")) {
      articleJsonArray = itemObj.getJSONObject("user");
      // username fills the author fields only when doings_source gave nothing.
      if (item.getAuthorName() == null || item.getAuthorName().equals("")) {
        item.setAuthorName(ContentUtils.getNonNullString(articleJsonArray, "username"));
        item.setUserName(ContentUtils.getNonNullString(articleJsonArray, "username"));
      }

      // For HOT and HOT_SECTION, the section title shown on the item becomes the poster's
      // username.
      if (sectionType == SectionType.HOT || sectionType == SectionType.HOT_SECTION) {
        item.setSectionTitle(ContentUtils.getNonNullString(articleJsonArray, "username"));
      }
      item.setAuthorId(ContentUtils.getNonNullString(articleJsonArray, "id"));
      item.setAuthorAvatar(ContentUtils.getNonNullString(articleJsonArray, "avatar"));
      // authorAlive is true only when the user type is "2".
      item.setAuthorAlive("2".equals(ContentUtils.getNonNullString(articleJsonArray, "type")));			
    }

    if (!itemObj.isNull("status_type")) {
      item.setStatusType(itemObj.getInt("status_type"));
    }

    JSONObject retweetedObj = itemObj.optJSONObject("retweeted_status");
    if (retweetedObj != null) {
      // 如果文章标题为空，则取转发内容的标题
      if (item.getArticleTitle() == null) {
        // The retweet's title is used only while no title has been set, so an ARTICLE's link title
        // is kept.
        item.setArticleTitle(ContentUtils.getNonNullString(retweetedObj, "title"));
      }

      if (!retweetedObj.isNull("user")) {
        articleJsonArray = retweetedObj.getJSONObject("user");
        item.setRetweetAuthorName(ContentUtils.getNonNullString(articleJsonArray, "username"));
      }
      // When the retweet has an image, it overwrites the original image path and size.
      fillImageInfo(context, item, retweetedObj);
      String removeRepeatedBlanks = ContentUtils.getNonNullString(retweetedObj, "content");
      if (removeRepeatedBlanks != null) {
        // Runs of whitespace collapse to one space: "a \n\n b" becomes "a b".
        removeRepeatedBlanks = removeRepeatedBlanks.replaceAll("\\s+", " ");
      }
      item.setRetweetContent(removeRepeatedBlanks);
      // A retweet must carry time; without it parseItem throws.
      item.setArticleTime(retweetedObj.getLong("time"));
      if (!retweetedObj.isNull("linkcontent")) {
        articleJsonArray = retweetedObj.getJSONObject("linkcontent");
        if (!articleJsonArray.isNull("title")) {
          // parseLinkContent runs while the type is still TWEET_TEXT or ARTICLE, so video wrapping
          // happens only for an ARTICLE. The type then becomes TWEET_LINK, and the retweet's link
          // fields replace the original's.
          parseLinkContent(articleJsonArray, item);
          item.setItemType(ItemType.TWEET_LINK);
        }
      }
    }

    // articleTime is only set from a retweet, so plain items fall back to their own time.
    if(item.getArticleTime() == 0){
      item.setArticleTime(item.getTime());
    }
    return item;
  }

  private static void parseLinkContent(JSONObject articleJsonArray, Item item) {
    // Overwrites the title, link and share link that parseItem read from the outer object.
    item.setArticleTitle(ContentUtils.getNonNullString(articleJsonArray, "title"));
    item.setArticleLink(ContentUtils.getNonNullString(articleJsonArray, "originalurl"));
    item.setShareLink(ContentUtils.getNonNullString(articleJsonArray, "share_url"));
    String articleContent = ContentUtils.getNonNullString(articleJsonArray, "content");
    if (!TextUtils.isEmpty(articleContent) && item.getItemType() == ItemType.ARTICLE) {
      articleContent = ContentUtils.wrapVideoLinks(articleContent);
    }
    item.setArticleContent(articleContent);
    String articleDesc = ContentUtils.getNonNullString(articleJsonArray, "description");
    if (articleDesc == null) {
      articleDesc = "";
    }
    // 摘要不需要缩进
    if (DeviceUtil.getLayoutType() == 5) {
      // Removes every run of full-width spaces anywhere in the summary, not only at the start.
      articleDesc = articleDesc.replaceAll("[　]+", "");
    }
    item.setArticleDesc(articleDesc);
    // 如果有图片，则取前3张图片
    if (!articleJsonArray.isNull("imagelist")) {
      try {
        JSONArray tempArr = articleJsonArray.getJSONArray("imagelist");
        // The first image is taken whenever the list is non-empty. The second and third are taken
        // only with at least three entries, so a two-image list sets only imagePath1. A JSON error
        // here is logged and leaves the rest unset.
        if (tempArr.length() > 0) {
          item.setImagePath1(ContentUtils.getNonNullString(tempArr.getJSONObject(0), "originalurl"));
        }
        if (tempArr.length() > 2) {
          item.setImagePath2(ContentUtils.getNonNullString(tempArr.getJSONObject(1), "originalurl"));
          item.setImagePath3(ContentUtils.getNonNullString(tempArr.getJSONObject(2), "originalurl"));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  private static void fillImageInfo(Context context, Item item, JSONObject itemObj) throws JSONException {
    JSONArray imageObj;
    // image may be an array or a single object; an array uses its first element, and an empty
    // array throws. When height is present, width must be too.
    if (!itemObj.isNull("image")) {
      imageObj = itemObj.optJSONArray("image");
      JSONObject tempObj = null;
      if (imageObj == null) {
        tempObj = itemObj.getJSONObject("image");
      } else {
        tempObj = imageObj.getJSONObject(0);
      }

      item.setOriginalImagePath(ContentUtils.getNonNullString(tempObj, "originalurl"));

      if (!tempObj.isNull("height")) {
        item.setImageSize(context, tempObj.getInt("height"), tempObj.getInt("width"));
      }
    }
  }

  public static boolean postPicture(String url, byte[] bitmapBytes) throws BaseException {
    // The bytes go as the multipart field "picture", named pic.png with type image/png.
    String responseText = HttpUtil.uploadFile(url, "picture", bitmapBytes, "pic.png", "image/png");
    try {
      JSONObject responseJSON = new JSONObject(responseText);
      // throwOnErrorCode runs before the result is read, so a reported error surfaces as an
      // exception rather than false.
      ContentUtils.throwOnErrorCode(responseJSON);

      if (responseJSON.getBoolean("result")) {
        return true;
      }
    } catch (JSONException e) {
      LogUtil.error("Post Status Error!", e.toString());
      return false;
    }
    return false;
  }

  public static boolean postStatus(Section section, String status, byte[] bitmapBytes, String url)
      throws BaseException {
    // An image or picture URL with a blank or null status gets the default share text.
    if ((bitmapBytes != null || url != null) && (status == null || "".equals(status.trim()))) {
      status = "分享图片";
    }
    // A null picture URL becomes empty before encoding, so picurl is always present in the query.
    if (url == null) {
      url = "";
    }
    // Every field travels in the query string; idlist holds this single section's id.
    String api = "http://api.reader.example/i/statuses/update.json?key=YOUR_API_KEY"
        + "&idlist=" + section.getId() + "&status="
        + ContentUtils.urlEncode(status) + "&picurl=" + ContentUtils.urlEncode(url);
    return postPicture(api, bitmapBytes);
  }

  public static boolean postStatusToSections(List sections, String status, byte[] bitmapBytes, String url)
      throws BaseException {
    if ((bitmapBytes != null || url != null) && (status == null || "".equals(status.trim()))) {
      status = "分享图片";
    }
    // Ids are joined with commas and the trailing comma is cut, so sections 5 and 7 give "5,7". An
    // empty list gives "".
    String sectionid = "";
    for (Section section : (List<Section>) sections) {
      sectionid += section.getId() + ",";
    }
    if (sectionid.length() > 0) {
      sectionid = sectionid.substring(0, sectionid.length() - 1);
    }
    if (url == null) {
      url = "";
    }
    String api = "http://api.reader.example/i/statuses/update.json?key=YOUR_API_KEY"
        + "&idlist="
        + sectionid + "&status=" + ContentUtils.urlEncode(status) + "&picurl=" + ContentUtils.urlEncode(url);
    return postPicture(api, bitmapBytes);
  }

  public static boolean forwardStatus(String sectionid, SectionType sectiontype, Item item, String content)
      throws BaseException {
    String url = "http://api.reader.example/i/statuses/forward.json?key=YOUR_API_KEY";
    Map<String, String> params = new HashMap<String, String>();
    params.put("sectionid", sectionid);
    params.put("sectiontype", String.valueOf(sectiontype.getValue()));
    params.put("status_id", item.getItemId());
    params.put("status", content);
    // 人人转发时附加 objuid 和 mediaid
    if (sectiontype == SectionType.RENREN) {
      url += "&objuid=" + item.getOwnerId();
      params.put("objuid", item.getOwnerId());
      if (item.getMediaId() != null) {
        params.put("mediaid", item.getMediaId());
      }
    }

    String response = HttpUtil.httpPostWithRetry(url, params);
    try {
      JSONObject responseObj = new JSONObject(response);
      ContentUtils.throwOnErrorCode(responseObj);
      // A missing result field throws JSONException, which turns into false.
      return responseObj.getBoolean("result");
    } catch (JSONException e) {
      LogUtil.error("Post Status Error!", e.toString());
      return false;
    }
  }

  public static String parseArticleContent(Item item, String response) {
    String content = null;
    String articleTitle = null;
    // A null or "null" reply returns null and leaves the item untouched.
    if (response == null || response.equals("null")) {
      return content;
    }
    try {
      JSONArray json = new JSONArray(response);
      JSONObject statusJsonObj = null;
      JSONObject articleJsonArray = null;
      // Only the first element is read. An empty array throws and lands in the catch.
      statusJsonObj = json.getJSONObject(0);
      item.setTime(statusJsonObj.getInt("time"));
      String articleAuthorName = ContentUtils.getNonNullString(statusJsonObj, "author");
      item.setArticleAuthorName(TextUtils.isEmpty(articleAuthorName) ? "" : articleAuthorName);
      if (!statusJsonObj.isNull("linkcontent")) {
        articleJsonArray = statusJsonObj.getJSONObject("linkcontent");
        content = ContentUtils.getNonNullString(articleJsonArray, "content");
        articleTitle = ContentUtils.getNonNullString(articleJsonArray, "title");
        // The article link comes from shorturl here, whereas parseLinkContent uses originalurl.
        item.setArticleLink(ContentUtils.getNonNullString(articleJsonArray, "shorturl"));
        item.setShareLink(ContentUtils.getNonNullString(articleJsonArray, "share_url"));
      }
      item.setAuthorName(ContentUtils.getNonNullString(statusJsonObj, "doings_source"));
      if ((item.getAuthorName() == null || item.getAuthorName().equals("")) && !statusJsonObj.isNull("user")) {
        item.setAuthorName(ContentUtils.getNonNullString(statusJsonObj.getJSONObject("user"), "username"));
      }
      // The retweet's link content is used only when the status had none of its own. The length
      // check skips an empty retweeted_status value.
      if (content == null && (!statusJsonObj.isNull("retweeted_status"))) {
        if (ContentUtils.getNonNullString(statusJsonObj, "retweeted_status").length() > 0) {
          JSONObject retweetedStatus = statusJsonObj.getJSONObject("retweeted_status");
          if (!retweetedStatus.isNull("linkcontent")) {
            articleJsonArray = retweetedStatus.getJSONObject("linkcontent");
            content = ContentUtils.getNonNullString(articleJsonArray, "content");
          }
        }
      }
    } catch (JSONException e) {
      Log.e(null, "Parse Article Content Error!", e);
    }
    // Runs even after a parse error, so the item's title and content can be reset to null.
    item.setArticleTitle(articleTitle);
    item.setArticleContent(content);
    return content;
  }

  /**
   * Returns the server's result text, or null if the request or parse fails in any way.
   */
  public static String supportItem(Map params) {
    String status = null;
    try {
      String url = "http://api.reader.example/i/statuses/support.json?key=YOUR_API_KEY";
      String response = HttpUtil.httpPostWithRetry(url, params);
      JSONObject jsonObj = new JSONObject(response);
      status = ContentUtils.getNonNullString(jsonObj, "result");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return status;
  }

  /**
   * Returns the raw reply for the caller to parse, or null when the request throws.
   */
  public static String fetchRecommendation(String itemId) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("status_id", itemId);
    String url = "http://api.reader.example/i/status/doingsrecommend.json?key=YOUR_API_KEY";
    String responseStr = null;
    try {
      responseStr = HttpUtil.httpPostWithRetry(url, params);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return responseStr;
  }

}
