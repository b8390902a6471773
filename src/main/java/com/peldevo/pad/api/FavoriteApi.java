/*
 * Keeps favorites in step between the local ItemDao store and a remote favorites API. addFavorite
 * and removeFavorite update the Item at once, then start a background task that calls
 * saveFavorite. saveFavorite sends that single item when an access token exists and stores it with
 * state 1 (synced), 2 (unsynced add) or 3 (unsynced removal), or deletes it after a successful
 * removal. syncFavorites later resends, in batches, whatever ItemDao.queryFavsByState returns.
 * Reads fetch from the server through requestFavorites and parseFavorites, save into ItemDao, then
 * read a page back from it. Tag lookups and updates go straight to the server.
 */
package com.peldevo.pad.api;

import android.content.Context;
import android.util.Log;

import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.db.ItemDao;
import com.peldevo.pad.model.FavTag;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.Base64Util;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FavoriteApi {
	/**
	 * Without an access token this does nothing. Each round sends every queried item in one
	 * request, deletes each sent row on success and queries again. It stops when the query returns
	 * null or empty, or after two failures in a row.
	 */
	public static void syncFavorites(boolean isFav) {
		App app = App.getInstance();
		String uin = AccountUtil.getAccessToken();
		if (uin == null || uin.length() == 0) {
			return;
		}
		int retryCount = 0;
		ArrayList favItems;
		// give up after two failed sync attempts in a row
		for (favItems = ItemDao.queryFavsByState(isFav, app); null != favItems
				&& !favItems.isEmpty();) {
			if (syncFavoriteList(favItems, isFav)) {
				// The loop body is empty; the update clause deletes each item as the iterator
				// advances.
				for (Iterator iterator = favItems.iterator(); iterator
						.hasNext(); ItemDao.deleteItem(
						(Item) iterator.next(), app))
					;
				// Resetting here means only consecutive failures count, so fail, succeed, fail
				// keeps going.
				retryCount = 0;
				favItems = ItemDao.queryFavsByState(isFav, app);
			} else {
				retryCount++;
				if (retryCount == 2)
					return;
			}
		}
	}

	/**
	 * The favorite time is in seconds. The method always returns true right away, before the
	 * network result is known.
	 */
	public static boolean addFavorite(Item item) {
		Long time = System.currentTimeMillis() / 1000L;
		item.setFav(true);
		item.setFavTime(time);
		(new FavAddTask(item)).start();
		return true;
	}

	public static boolean removeFavorite(Item item) {
		item.setFav(false);
		item.setFavTime(0L);
		(new FavRemoveTask(item)).start();
		return true;
	}

	/**
	 * With no token, success stays false, so an add is stored as state 2 and a removal as state 3
	 * for later syncing.
	 */
	protected static void saveFavorite(Item item, boolean isFav) {
		App app = App.getInstance();
		String uin = AccountUtil.getAccessToken();
		boolean success = false;
		if (uin != null && uin.length() > 0) {
			ArrayList ownFavs = new ArrayList();
			ownFavs.add(item);
			success = syncFavoriteList(ownFavs, isFav);
		}

		if (isFav) {
			if (success)
				ItemDao.saveItem(item, 1, app);
			else
				ItemDao.saveItem(item, 2, app);
		} else if (success)
			ItemDao.deleteItem(item, app);
		else
			ItemDao.saveItem(item, 3, app);
	}

	/**
	 * A null or empty list counts as success and sends nothing. Otherwise it returns true only
	 * when the reply's "result" is true; any exception, including a missing "result", is logged
	 * and gives false.
	 */
	private static boolean syncFavoriteList(ArrayList items, boolean isFav) {
		boolean success = false;
		App.getInstance();
		if (items != null && !items.isEmpty()) {						
			String url = !isFav ? "http://api.newsreader.example/i/favorites/syncdestroyfav.json?key=YOUR_API_KEY&sectiontype=3"
					: "http://api.newsreader.example/i/favorites/syncfavorite.json?key=YOUR_API_KEY&sectiontype=3";
			try {
				Map params = new HashMap();
				String responseBody;
				// The id list goes as Base64 of a JSON array built by buildSyncPayload.
				params.put("idlist", buildSyncPayload(items));
				responseBody = HttpUtil.httpPostWithRetry(url, params);
				if (responseBody != null
						&& (new JSONObject(responseBody)).getBoolean("result"))
					success = true;
				else
					success = false;
			} catch (Exception e) {
				Log.e((String)null, "favItemToXGCloud Error!", e);				
			}
		} else {
			success = true;
		}
		return success;
	}

	/**
	 * Builds one JSON object per item. For XG-normal and XIANGUOFEED sections the section id is
	 * replaced by the current user id, and the section type uses getOptSectionTypeValue rather
	 * than getValue. RENREN items also carry owner and media ids.
	 */
	private static String buildSyncPayload(ArrayList items)
			throws JSONException {
		JSONArray array = new JSONArray();

		for (Iterator i = items.iterator(); i.hasNext();) {
			Item item = (Item) i.next();
			String sectionId = item.getSectionId();
			SectionType sectionType = item.getSectionType();
			if (sectionType.isXGNormal() || sectionType == SectionType.XIANGUOFEED)
				sectionId = AccountUtil.getUserId();
			JSONObject jObj = new JSONObject();
			jObj.put("sectionid", sectionId);
			jObj.put("sectiontype", sectionType.getOptSectionTypeValue());
			jObj.put("time", item.getFavTime());
			jObj.put("status_id", item.getItemId());
			if (item.getSectionType() == SectionType.RENREN) {
				jObj.put("owner_id", item.getOwnerId());
				jObj.put("media_id", item.getMediaId());
			}
			array.put(jObj);
		}

		String toSync = array.toString();
		// getBytes() uses the platform default charset.
		return new String(Base64Util.encode(toSync.getBytes()));
	}

	/**
	 * Reads rows with state 1 or 2; the limit argument is built as pageNumber followed by ",25",
	 * so 50 gives "50,25".
	 */
	public static ArrayList getFavoritesFromDb(int pageNumber) {
		App app = App.getInstance();
		ScreenLayoutHelper.getDefaultSpacing();
		ArrayList favorites = ItemDao.queryFavItems(
				"is_fav in(1,2)", pageNumber + "," + "25", app);
		return favorites;
	}

	/**
	 * maxCount is sent as the "sectionid" parameter. Local unfavorited items are cleared and the
	 * list is saved only when the server returns at least one item, so an empty or failed reply
	 * leaves the store unchanged.
	 */
	public static ArrayList loadFavorites(String maxCount)
			throws BaseException {
		App app = App.getInstance();
		ArrayList favList = requestFavorites(maxCount, null, app);
		if (favList != null && !favList.isEmpty()) {
			ItemDao.deleteUnfavItems(app);
			ItemDao.saveItems(favList, app);
		}
		return favList;
	}

	/**
	 * When online, the remote page is saved first and the returned list is still read from the
	 * local store, limited to favorites older than time. When offline, an empty local result
	 * throws BaseException.
	 */
	public static ArrayList fetchFavorites(String maxCount, String time)
			throws BaseException {
		ArrayList localFavList;
		App app = App.getInstance();
		if (NetworkUtil.isNetworkConnected()) {
			ArrayList remoteFavList = requestFavorites(maxCount, time,
					app);
			ItemDao.saveItems(remoteFavList, app);
			localFavList = loadFavoritesBefore(time);
		} else {
			localFavList = loadFavoritesBefore(time);
			if (localFavList.isEmpty())
				throw new BaseException("\u8bf7\u8fde\u63a5\u7f51\u7edc\u83b7\u53d6\u66f4\u591a\u5185\u5bb9\uff01");
		}
		return localFavList;
	}

	/**
	 * maxId is sent as "sectionid" and time as "maxid". isThumb depends on screen type: NORMAL
	 * gives 1, LARGE gives 2, any other gives 0. The count comes from
	 * ScreenLayoutHelper.getDefaultSpacing.
	 */
	private static ArrayList requestFavorites(String maxId, String time,
			Context context) throws BaseException {
		Map params = new HashMap();
		params.put("sectionid", maxId);
		if (time != null)
			params.put("maxid", time);
		if (DeviceUtil.getScreenType() == ScreenSize.NORMAL)
			params.put("isThumb", "1");
		else if (DeviceUtil.getScreenType() == ScreenSize.LARGE) {
			params.put("isThumb", "2");
		} else
			params.put("isThumb", "0");
		int defaultSpacing = ScreenLayoutHelper.getDefaultSpacing();
		params.put("count", new StringBuilder(String.valueOf(defaultSpacing))
				.toString());
		params.put("isShowContent", "1");
		String json = null;
		ArrayList favoriteList = null;
		json = HttpUtil.httpPostWithRetry("http://api.newsreader.example/i/favorites/getfavorites.json?key=YOUR_API_KEY&sectiontype=3",
				params);
		favoriteList = parseFavorites(json, context);
		return favoriteList;
	}

	/**
	 * Expects a top-level JSON array. Each entry is parsed by StatusApi.parseItem using its
	 * section_type, then marked as a favorite with the server's fav_time. Any exception ends
	 * parsing and returns the items built so far.
	 */
	public static ArrayList parseFavorites(String jString,
			Context context) {
		ArrayList statusList = new ArrayList();
		try {
			if (jString != null && !"null".equals(jString)
					&& !"[]".equals(jString)) {
				JSONArray jsonArray = new JSONArray(jString);
				for (int index = 0; index < jsonArray.length(); ++index) {
					JSONObject jsonObject = jsonArray.getJSONObject(index);
					ContentUtils.getNonNullString(jsonObject, "section_id");
					Item entity = StatusApi.parseItem(
							null,
							SectionType.getSectionType(jsonObject
									.getInt("section_type")), jsonObject,
							context);

					entity.setFav(true);
					entity.setFavTime(jsonObject.getLong("fav_time"));
					statusList.add(entity);
				}
			}
		} catch (Exception exception) {
			Log.e((String) null, "Parse Status List Error!", exception);
		}
		return statusList;
	}

	/**
	 * time must be a decimal long; "1700" gives the filter "is_fav in(1,2) and fav_time < 1700",
	 * and non-numeric text throws NumberFormatException. Always reads the first 25 matching rows.
	 */
	private static ArrayList loadFavoritesBefore(String time) {
		App app = App.getInstance();
		ScreenLayoutHelper.getDefaultSpacing();
		String where = "is_fav in(1,2)";
		if (time != null) {
			where += " and fav_time < " + Long.parseLong(time);
		}

		ArrayList favoriteList = ItemDao.queryFavItems(where, "0,25",
				app);
		return favoriteList;
	}

	/**
	 * Only the first id is sent. Returns null when offline, not logged in, the request fails, or
	 * the reply is null, "null" or "[]".
	 */
	public static ArrayList getFavTags(String... favItemIds) {
		ArrayList favTags = null;
		if (NetworkUtil.isNetworkConnected() && AccountUtil.isLoggedIn()) {
			Map params = new HashMap();
			if (favItemIds.length > 0) {
				params.put("doings_id", favItemIds[0]);
			}
			try {
				String ret = HttpUtil
						.httpPostWithRetry("http://api.newsreader.example/i/favorites/gettags.json?key=YOUR_API_KEY",
								params);
				favTags = parseFavTags(ret);
			} catch (BaseException e) {
			}
		}
		return favTags;
	}

	/**
	 * If the array itself can't be parsed, this returns null. A later JSONException returns the
	 * tags collected so far.
	 */
	private static ArrayList parseFavTags(String jString) {
		ArrayList parseFavTags = null;
		if (jString != null && !"null".equals(jString)
				&& !"[]".equals(jString)) {
			try {
				JSONArray jsonArray = new JSONArray(jString);
				parseFavTags = new ArrayList(jsonArray.length());
				for (int index = 0; index < jsonArray.length(); ++index) {
					FavTag entity = new FavTag();
					JSONObject jsonObject = jsonArray.getJSONObject(index);
					entity.setTagId(ContentUtils.getNonNullString(jsonObject,
							"tagId"));
					entity.setTagName(ContentUtils.getNonNullString(jsonObject,
							"name"));
					entity.setFavNumInTag(ContentUtils.getNonNullString(
							jsonObject, "num"));
					entity.setIsInTag(ContentUtils.getNonNullString(jsonObject,
							"isFav"));
					parseFavTags.add(entity);
				}
			} catch (JSONException e) {
				return parseFavTags;
			}
		}
		return parseFavTags;
	}

	/**
	 * Any reply containing the text "true" counts as success; a BaseException from the request is
	 * printed and gives false.
	 */
	public static boolean updateFavTags(String tags, String id) {
		boolean ret = false;
		Map params = new HashMap();
		params.put("doings_id", id);
		params.put("tags", tags);
		String result = null;
		try {
			result = HttpUtil.httpPostWithRetry("http://api.newsreader.example/i/favorites/update.json?key=YOUR_API_KEY",
					params);
			if (result.contains("true")) {
				ret = true;
			}
		} catch (BaseException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
