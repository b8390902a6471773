/*
 * Collects user-behavior records into one shared in-memory queue, uploads them in batches and
 * caches the rest on disk between runs. These records cover section and article views, reading
 * time, tag clicks, flags and similar events. Each record method loads the queue from the cache
 * file on first use, appends a BehaviorRecord stamped in epoch seconds, then calls scheduleFlush.
 * scheduleFlush starts a background flushRecords once at least STEP records are queued, or at once
 * when asked. flushRecords sends batches through uploadBatch and StayTimeReporter and hands
 * leftovers to scheduleSave. Reading time is kept in static fields that startReading sets and
 * stopReading turns into one article record.
 */
package com.peldevo.pad.analytics;

import android.content.Context;

import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ConfigPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class BehaviorCollector {

	/**
	 * Shared queue of BehaviorRecord objects, null until loadRecords runs; after that a
	 * synchronized list that record methods append to and flushRecords removes from.
	 */
	static List records = null;

	/**
	 * True between startTimer and stopReading; stopReading emits nothing while it is false.
	 */
	private static boolean timerRunning = false;

	/**
	 * Section handed to trackReading with start true; the closing call clears it whether or not it
	 * matched.
	 */
	private static String pendingSectionId = null;

	private static String pendingSectionType = null;

	private static long pendingStartTime;

	/**
	 * Article being read and its section, set together by startReading and cleared together by
	 * stopReading; while the section fields are set, recordSectionFocus and recordSectionView
	 * record nothing.
	 */
	private static String currentArticleId = null;

	private static String currentSectionType = null;

	private static String currentSectionId = null;

	private static int currentPlace;

	private static long timerStart = 0;

	private static long timerEnd = 0;

	/**
	 * Last background flush and save threads, kept so scheduleFlush and scheduleSave can tell
	 * whether one is still alive.
	 */
	private static Thread flushThread = null;

	private static Thread saveThread = null;

	/**
	 * Deletes the cache file only; the in-memory queue is left as it is.
	 */
	public static void clearCache(Context context) {
		ObjectFileStore.deleteObjectFile(context, "xg_collection_info_cache.bat");
	}

	/**
	 * Replaces records with a fresh synchronized list filled from the cache file, or empty when
	 * the file is missing or unreadable. Anything queued in memory is dropped, which is why every
	 * caller here runs it only while records is null.
	 */
	public static void loadRecords() {
		Object cachedRecords = ObjectFileStore.readObjectFile(App.getInstance(), "xg_collection_info_cache.bat");
		records = Collections.synchronizedList(new ArrayList());
		if (cachedRecords != null) {
			// The cast relies on the file holding the List written by scheduleSave.
			records.addAll((List) cachedRecords);
		}
	}

	/**
	 * Adds a focus record with no end time, but only while no article is being read.
	 */
	public static void recordSectionFocus(String sectionType, String sectionId) {
		if (records == null) {
			loadRecords();
		}
		if (currentSectionId == null || currentSectionType == null) {
			long currentTime = System.currentTimeMillis();
			BehaviorRecord record = new BehaviorRecord();
			record.setSectionType(sectionType);
			record.setSectionId(sectionId);
			record.setType(BehaviorCollector.TYPE_FOCUS);
			// Start times are epoch seconds as decimal text: 5,999 ms gives "5".
			record.setStartTime(new StringBuilder().append(currentTime / 1000).toString());
			record.setEndTime(null);
			records.add(record);
			scheduleFlush(false);
		}
	}

	/**
	 * Tag records carry section and tag fields plus addPlace, which uploadBatch sends as
	 * "addplace"; recordAddPlace sends its addPlace as "place" instead.
	 */
	public static void recordSectionTag(String sectionId, String sectionType, String tagId, String tagType, int addPlace) {
		if (records == null) {
			loadRecords();
		}
		long currentTime = System.currentTimeMillis();
		BehaviorRecord record = new BehaviorRecord();
		record.setSectionId(sectionId);
		record.setSectionType(sectionType);
		record.setTagId(tagId);
		record.setTagType(tagType);
		record.setAddPlace(addPlace);
		record.setType(BehaviorCollector.TYPE_TAG);
		record.setStartTime(new StringBuilder().append(currentTime / 1000).toString());
		records.add(record);
		scheduleFlush(false);
	}

	/**
	 * The int section type is stored as its decimal string, so 4 becomes "4".
	 */
	public static void recordAddPlace(String sectionId, int sectionType, int addPlace) {
		if (records == null) {
			loadRecords();
		}
		long currentTime = System.currentTimeMillis();
		BehaviorRecord record = new BehaviorRecord();
		record.setSectionId(sectionId);
		record.setSectionType(String.valueOf(sectionType));
		record.setAddPlace(addPlace);
		record.setType(BehaviorCollector.TYPE_ADDPLACE);
		record.setStartTime(new StringBuilder().append(currentTime / 1000).toString());
		records.add(record);
		scheduleFlush(false);
	}
	
	public static void recordTagClick(String id, String type) {
		if (records == null) {
			loadRecords();
		}
		long currentTime = System.currentTimeMillis();
		BehaviorRecord record = new BehaviorRecord();
		record.setTagId(id);
		record.setTagType(type);
		record.setType(BehaviorCollector.TYPE_TAG_CLICK);
		record.setStartTime(new StringBuilder().append(currentTime / 1000).toString());
		records.add(record);
		scheduleFlush(false);
	}
	
	public static void recordSectionAction(String sectionType) {
		if (records == null) {
			loadRecords();
		}
		long currentTime = System.currentTimeMillis();
		BehaviorRecord record = new BehaviorRecord();
		// The argument goes into the section id slot and the section type is fixed to "33".
		record.setSectionId(sectionType);
		record.setSectionType(String.valueOf(33));
		record.setType(BehaviorCollector.TYPE_ACTION);
		record.setStartTime(new StringBuilder().append(currentTime / 1000).toString());
		records.add(record);
		scheduleFlush(false);
	}

	public static void recordArticleFlag(String articleId, int flag) {
		if (records == null) {
			loadRecords();
		}
		long currentTime = System.currentTimeMillis();
		BehaviorRecord record = new BehaviorRecord();
		record.setArticleId(articleId);
		// The flag travels in the place field; uploadBatch sends it as "flag".
		record.setPlace(flag);
		record.setType(BehaviorCollector.TYPE_ARTICLE_FLAG);
		record.setStartTime(new StringBuilder().append(currentTime / 1000).toString());
		records.add(record);
		scheduleFlush(false);
	}
	
	/** Records the home mode flag: 1 for the grid home ("home_mode" grid, the default), 2 otherwise. */
	public static void recordFlag(Context context) {
		recordFlag("grid".equals(ConfigPrefs.getStringWithDefault("home_mode", "grid", context)) ? 1 : 2);
	}

	public static void recordFlag(int flag) {
		if (records == null) {
			loadRecords();
		}
		long currentTime = System.currentTimeMillis();
		BehaviorRecord record = new BehaviorRecord();
		record.setPlace(flag);
		record.setType(BehaviorCollector.TYPE_FLAG);
		record.setStartTime(new StringBuilder().append(currentTime / 1000).toString());
		records.add(record);
		scheduleFlush(false);
	}

	/**
	 * Unlike the record from stopReading, this article record has no end time and place stays at
	 * its default 0.
	 */
	public static void recordArticleView(String articleSectionId, String articleId, String articleSectionType) {
		if (records == null) {
			loadRecords();
		}
		long currentTime = System.currentTimeMillis();
		BehaviorRecord record = new BehaviorRecord();
		record.setSectionId(articleSectionId);
		record.setArticleId(articleId);
		record.setSectionType(articleSectionType);
		record.setType(BehaviorCollector.TYPE_ARTICLE);
		record.setStartTime(new StringBuilder().append(currentTime / 1000).toString());
		record.setEndTime(null);
		records.add(record);
		scheduleFlush(false);
	}

	/**
	 * Same gate as recordSectionFocus; the record is marked with place PLACE_CLICK.
	 */
	public static void recordSectionView(String sectionType, String sectionId) {
		if (records == null) {
			loadRecords();
		}
		if (currentSectionId == null || currentSectionType == null) {
			long currentTime = System.currentTimeMillis();
			BehaviorRecord record = new BehaviorRecord();
			record.setSectionType(sectionType);
			record.setSectionId(sectionId);
			record.setPlace(BehaviorCollector.PLACE_CLICK);
			record.setType(BehaviorCollector.TYPE_SECTION);
			record.setStartTime(new StringBuilder().append(currentTime / 1000).toString());
			record.setEndTime(null);
			records.add(record);
			scheduleFlush(false);
		}
	}
	
	/**
	 * A null market name records nothing; otherwise the record triggers an upload right away
	 * instead of waiting for STEP records.
	 */
	public static void recordMarketEvent(String marketName) {
		if (records == null) {
			loadRecords();
		}
		if (marketName != null) {
			long currentTime = System.currentTimeMillis();
			BehaviorRecord record = new BehaviorRecord();
			record.setMarketName(marketName);
			record.setType(BehaviorCollector.TYPE_MARKET_IMMEDIATELY);
			record.setStartTime(new StringBuilder().append(currentTime / 1000).toString());
			record.setEndTime(null);
			records.add(record);
			scheduleFlush(true);
		}
	}

	/**
	 * Pairs an opening call and a closing call for the same section into one record whose start
	 * time holds the elapsed seconds. A closing call for another section, or with no opening, only
	 * clears the pending section.
	 */
	public static void trackReading(String sectionId, String sectionType, boolean start) {
		if (records == null) {
			loadRecords();
		}
		if (start) {
			pendingSectionId = sectionId;
			pendingSectionType = sectionType;
			pendingStartTime = System.currentTimeMillis();
		} else {
			if (pendingSectionId != null && sectionId.equals(pendingSectionId) && sectionType.equals(pendingSectionType)) {
				BehaviorRecord record = new BehaviorRecord();
				record.setSectionId(pendingSectionId);
				record.setSectionType(pendingSectionType);
				long pendingEndTime = System.currentTimeMillis();
				long pendingReadTime = pendingEndTime - pendingStartTime;
				// Holds a duration, not a timestamp: opened at 10,000 ms and closed at 75,500 ms
				// gives "65", which uploadBatch sends as "time".
				record.setStartTime(new StringBuilder().append(pendingReadTime / 1000).toString());
				record.setType(BehaviorCollector.TYPE_REQUEST_API);
				records.add(record);
				scheduleFlush(false);
			}
			pendingSectionId = null;
			pendingSectionType = null;
		}
	}

	/**
	 * Starts timing an article. If another article, or the same one under another section type
	 * (compared ignoring case), is being read, stopReading closes it first; a repeat call for the
	 * current article leaves the running timer untouched.
	 */
	public static void startReading(String articleId, String sectionType, String sectionId, int place) {
		if (records == null) {
			loadRecords();
		}
		if (currentArticleId == null || currentSectionType == null) {
			currentArticleId = articleId;
			currentSectionType = sectionType;
			currentSectionId = sectionId;
			currentPlace = place;
			startTimer();
		} else {
			if (currentArticleId != null && currentSectionType != null) {
				if (!currentArticleId.equalsIgnoreCase(articleId) || !currentSectionType.equalsIgnoreCase(sectionType)) {
					stopReading();
					currentArticleId = articleId;
					currentSectionType = sectionType;
					currentSectionId = sectionId;
					currentPlace = place;
					startTimer();
				}
			}
		}

	}

	/**
	 * Turns the running timer into one article record with start and end in epoch seconds and
	 * clears the current article. Does nothing before the queue is loaded or when no timer runs.
	 */
	public static void stopReading() {
		if (records == null) {
			return;
		}
		if (!timerRunning) {
			return;
		}
		timerEnd = System.currentTimeMillis();
		long articleReadTime = timerEnd - timerStart;
		// Division truncates toward zero, so this holds unless the clock moved back a full second
		// or more; then nothing is recorded and the current article stays set, though the timer
		// still stops.
		if (articleReadTime / 1000 >= 0) {
			BehaviorRecord record = new BehaviorRecord();
			record.setArticleId(currentArticleId);
			record.setSectionType(currentSectionType);
			record.setSectionId(currentSectionId);
			record.setPlace(currentPlace);
			record.setType(BehaviorCollector.TYPE_ARTICLE);
			record.setStartTime(new StringBuilder().append(timerStart / 1000).toString());
			record.setEndTime(new StringBuilder().append(timerEnd / 1000).toString());
			records.add(record);
			scheduleFlush(false);
			currentArticleId = null;
			currentSectionType = null;
			currentSectionId = null;
		}
		timerRunning = false;
	}

	/**
	 * If the records were never loaded, this only loads them and uploads nothing. When offline it
	 * saves to the cache instead. Otherwise it uploads in batches of 30 and stops at the first
	 * failure. Whatever is left, including a failed batch, is saved. One flush runs at a time, so
	 * two never upload the same batch.
	 */
	public static synchronized void flushRecords() {

		if (records == null) {
			loadRecords();
			return;
		} else if (records.size() == 0) {
			return;
		}

		if (!NetworkUtil.isNetworkConnected()) {
			scheduleSave();
			return;
		}

		// list gathers the current batch; i walks the queue and j counts items in the batch.
		ArrayList<BehaviorRecord> list = new ArrayList<BehaviorRecord>();
		int i = 0;
		int batchSize = 30;
		int j = 0;
		while (i < records.size()) {
			list.add((BehaviorRecord) records.get(i));
			j++;
			// A full batch of 30 that uploaded is removed from the queue. The scan then restarts
			// at index 0 (i becomes -1 before the i++), since the remaining records have shifted
			// to the front.
			if (j == batchSize) {
				if (uploadBatch(list)) {
					synchronized (records) {
						records.removeAll(list);
					}
					list.removeAll(list);
					i = -1;
					j = 0;
				} else {
					// A failed upload stops the flush; its items stay queued for the save below.
					break;
				}
			} else if (i == records.size() - 1 && j != 0) {
				if (uploadBatch(list)) {
					synchronized (records) {
						records.removeAll(list);
					}
					list.removeAll(list);
				} else {
					break;
				}
			}
			i++;
		}

		// Saves what is still queued; after a full success that is an empty list, which overwrites
		// the cache.
		synchronized (records) {
			scheduleSave();
		}
	}

	/**
	 * && binds tighter than ||, so a flush starts when imediate is true, or when at least STEP
	 * records are queued and no flush thread is alive. Overlapping flush threads run one after
	 * another because flushRecords is synchronized.
	 */
	private static void scheduleFlush(boolean imediate) {
		// 立即上传时不检查已有线程是否仍在运行
		if (imediate || records.size() >= STEP && (flushThread == null || !flushThread.isAlive())) {
			flushThread = new BackgroundTask() {

				@Override
				public void doTask() {
					BehaviorCollector.flushRecords();
				}
			};
			flushThread.start();
		}
	}

	/**
	 * Writes the live records list to the cache file on a background thread, skipping the request
	 * while an earlier save thread is alive.
	 */
	private static void scheduleSave() {
		final Context context = App.getInstance();
		if (saveThread == null || !saveThread.isAlive()) {
			saveThread = new BackgroundTask() {

				@Override
				public void doTask() {
					ObjectFileStore.writeObjectFile(context, "xg_collection_info_cache.bat", records);
				}
			};
			saveThread.start();
		}
	}

	/**
	 * Turns each record into a JSON object whose keys depend on its type and posts the array
	 * through StayTimeReporter. Returns true only if that report succeeds; a JSONException returns
	 * false. A record whose type matches no case is still added as an empty object.
	 */
	private static boolean uploadBatch(List list) {
		boolean result = false;
		try {
			JSONArray behaviors = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				BehaviorRecord r = (BehaviorRecord) list.get(i);
				JSONObject record = new JSONObject();
				switch (r.getType()) {
				case TYPE_SECTION: // section view
					record.put("starttime", r.getStartTime());
					record.put("sectiontype", r.getSectionType());
					record.put("sectionid", r.getSectionId());
					record.put("place", r.getPlace());
					// "type" goes out as a string for types 1, 3, 0, 2 and 4 and as a number for
					// the others.
					record.put("type", new StringBuilder().append(r.getType()).toString());
					break;
				case TYPE_MARKET_IMMEDIATELY: // from market
					record.put("starttime", r.getStartTime());
					record.put("marketname", r.getMarketName());
					record.put("type", new StringBuilder().append(r.getType()).toString());
					break;
				case TYPE_ARTICLE: // article
					record.put("starttime", r.getStartTime());
					record.put("endtime", r.getEndTime());
					record.put("articleId", r.getArticleId());
					record.put("sectiontype", r.getSectionType());
					record.put("sectionid", r.getSectionId());
					record.put("place", r.getPlace());
					record.put("type", new StringBuilder().append(r.getType()).toString());
					break;
				case TYPE_REQUEST_API:
					record.put("time", r.getStartTime());
					record.put("sectiontype", r.getSectionType());
					record.put("sectionid", r.getSectionId());
					record.put("type", new StringBuilder().append(r.getType()).toString());
					break;
				case TYPE_FLAG:
					record.put("starttime", r.getStartTime());
					record.put("flag", r.getPlace());
					record.put("type", r.getType());
					break;
				case TYPE_ARTICLE_FLAG:
					record.put("starttime", r.getStartTime());
					record.put("articleId", r.getArticleId());
					record.put("flag", r.getPlace());
					record.put("type", r.getType());
					break;
				case TYPE_FOCUS: 
					record.put("starttime", r.getStartTime());
					record.put("sectiontype", r.getSectionType());
					record.put("sectionid", r.getSectionId());
					record.put("type", new StringBuilder().append(r.getType()).toString());
					break;
				case TYPE_ACTION: 
					record.put("starttime", r.getStartTime());
					record.put("sectiontype", r.getSectionType());
					record.put("sectionid", r.getSectionId());
					record.put("type", r.getType());
					break;
				case TYPE_TAG_CLICK:
					record.put("starttime", r.getStartTime());
					record.put("tag_id", r.getTagId());
					record.put("tag_type", r.getTagType());
					record.put("type", r.getType());
					break;
				case TYPE_ADDPLACE:
					record.put("starttime", r.getStartTime());
					record.put("sectiontype", r.getSectionType());
					record.put("sectionid", r.getSectionId());
					record.put("type", r.getType());
					record.put("place", r.getAddPlace());
					break;
				case TYPE_TAG:
					record.put("starttime", r.getStartTime());
					record.put("sectiontype", r.getSectionType());
					record.put("sectionid", r.getSectionId());
					record.put("type", r.getType());
					record.put("tag_id", r.getTagId());
					record.put("tag_type", r.getTagType());
					record.put("addplace", r.getAddPlace());
					break;  
				// Type 11 has no constant here; the article id is sent only when the flag in place
				// is 2.
				case 11:
					if (r.getPlace() == 2) {
						record.put("articleId", r.getArticleId());
					}
					record.put("sectionid", r.getSectionId());
					record.put("starttime", r.getStartTime());
					record.put("flag", r.getPlace());
					record.put("type", r.getType());
					break;
				}
				behaviors.put(record);
			}
			result = StayTimeReporter.reportStayTime(behaviors.toString());
		} catch (JSONException ignore) {

		}
		return result;
	}

	/**
	 * The start is kept in milliseconds and converted to seconds only in stopReading.
	 */
	private static void startTimer() {
		timerStart = System.currentTimeMillis();
		timerEnd = 0;
		timerRunning = true;
	}

	/**
	 * Record type codes stored in BehaviorRecord.type; uploadBatch picks the fields to send by
	 * these values.
	 */
	public final static int TYPE_FOCUS = 4;

	public final static int TYPE_SECTION = 1;
	
	public final static int TYPE_TAG = 5;
	
	public final static int TYPE_ADDPLACE = 6;
	
	public final static int TYPE_ARTICLE = 0;

	public final static int TYPE_ARTICLE_FLAG = 9;

	public final static int TYPE_FLAG = 10;

	public final static int TYPE_REQUEST_API = 2;

	public static final int TYPE_MARKET_IMMEDIATELY = 3;
	
	public static final int TYPE_TAG_CLICK = 7;
	
	public static final int TYPE_ACTION = 8;

	// Place tag

	private final static int PLACE_CLICK = 1;

	// Config

	public final static int STEP = 30;

}
