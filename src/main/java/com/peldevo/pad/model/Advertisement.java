/*
 * Every lookup builds the same key with makeKey, finds a candidate either in the instance or in
 * one of App's maps, and returns it only when isActive accepts its window against the current
 * clock. Pings run on one daemon thread. URLs that fail collect in the static unsendUrls list.
 * saveUnSendUrl writes that list to disk, restoreUnsendUrlFromDisk merges it back and
 * sendAllUnsendUrl queues it again. The list is synchronized on itself because the sender thread
 * and callers add to it concurrently.
 */
package com.peldevo.pad.model;

import android.text.TextUtils;

import com.peldevo.pad.ads.DetailAd;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.data.AdData;
import com.peldevo.pad.data.ItemCacheEntry;
import com.peldevo.pad.data.SectionAd;
import com.peldevo.pad.util.FileUtil;
import com.peldevo.pad.util.NetworkUtil;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The ad engine. An instance (App "adlist", also kept in advertisement.dat) holds the cover and
 * banner ads; the section, item, detail and add-data ads live in App's ad store. All are filled by
 * AppDataApi. Ads are keyed "sectionId_sectionType" and shown only inside their time window (Unix
 * seconds, an end of 0 means open). Tracking URLs that cannot be sent are kept and sent later.
 */
public class Advertisement implements Serializable {
	private static final long serialVersionUID = 1L;
	/** AdData.position of the add-data ad run in articles. */
	public static final int ADD_DATA_IN_ARTICLE = 1;
	/** AdData.position of the add-data ad run when a section is opened. */
	public static final int ADD_DATA_IN_SECTION = 2;
	private static final String FILE_NAME = "advertisement.dat";
	private static final String UNSEND_FILE_NAME = "unsend_url.dat";
	/**
	 * Static, so all instances share it and it is not written with the serialized instance.
	 */
	private static final ArrayList<String> unsendUrls = new ArrayList<String>();
	/**
	 * A single daemon thread sends pings one at a time in submission order and never keeps the
	 * process alive on exit.
	 */
	private static final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "ad-sender");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** Cover ads, in server order. */
	public ArrayList<AdDetail> covers = new ArrayList<AdDetail>();
	/** Banner ads of section lists by "sectionId_sectionType". */
	public HashMap<String, AdDetail> banners = new HashMap<String, AdDetail>();

	/**
	 * A cover or banner ad.
	 */
	public static class AdDetail implements Serializable {
		private static final long serialVersionUID = 1L;
		public String imageUrl;
		public String url;
		public String trackUrl;
		/** Cover ads: Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2); 0 both. */
		public int orientation;
		public long startTime;
		public long endTime;
	}

	public static String makeKey(String sectionId, int sectionType) {
		// Section "12" with type 3 gives the key "12_3"; a null id gives "null_3".
		return sectionId + "_" + sectionType;
	}

	static boolean isActive(long startTime, long endTime) {
		// Seconds, to match the server times. With now = 1000, the window 900..0 is active,
		// 900..999 has ended and 1001..0 has not started.
		long now = System.currentTimeMillis() / 1000L;
		return now >= startTime && (endTime <= 0 || now <= endTime);
	}

	/** Stores the instance in App and on disk. */
	public void save() {
		App.getInstance().setAdvertisement(this);
		FileUtil.saveObject(AppStorage.getBaseDir(App.getInstance()) + FILE_NAME, this);
	}

	/**
	 * Prefers the copy held in App and falls back to advertisement.dat, caching what it reads
	 * there. Returns null when neither holds one.
	 */
	private static Advertisement current() {
		App app = App.getInstance();
		Advertisement ad = app.getAdvertisement();
		if (ad == null) {
			ad = (Advertisement) FileUtil.loadObject(AppStorage.getBaseDir(app) + FILE_NAME);
			if (ad != null) {
				app.setAdvertisement(ad);
			}
		}
		return ad;
	}

	/** The image URL of the active cover ad for the orientation, or null. */
	public static String getTargetCoverAds(int orientation) {
		Advertisement ad = current();
		if (ad == null) {
			return null;
		}
		for (AdDetail cover : ad.covers) {
			// The first matching cover in list order wins, so an earlier active cover hides later
			// ones.
			if ((cover.orientation == 0 || cover.orientation == orientation)
					&& isActive(cover.startTime, cover.endTime)) {
				return cover.imageUrl;
			}
		}
		return null;
	}

	public static AdDetail getTargetBannerAdDetail(Advertisement ad, String sectionId, int sectionType) {
		if (ad == null) {
			return null;
		}
		AdDetail detail = ad.banners.get(makeKey(sectionId, sectionType));
		return detail != null && isActive(detail.startTime, detail.endTime) ? detail : null;
	}

	public static SectionAd getTargetSectionAd(String sectionId, int sectionType) {
		HashMap map = App.getInstance().getAdSectionMap();
		SectionAd ad = map == null ? null : (SectionAd) map.get(makeKey(sectionId, sectionType));
		return ad != null && isActive(ad.startTime, ad.endTime) ? ad : null;
	}

	public static DetailAd getTargetDetailAd(String sectionId, int sectionType) {
		HashMap map = App.getInstance().getAdsDetailMap();
		DetailAd ad = map == null ? null : (DetailAd) map.get(makeKey(sectionId, sectionType));
		return ad != null && isActive(ad.startTime, ad.endTime) ? ad : null;
	}

	/**
	 * The first active item ad of the section. Its pageCount is the 1-based position in the list.
	 */
	public static ItemCacheEntry getTargetItemAd(String sectionId, int sectionType) {
		ArrayList ads = App.getInstance().getAdsItems();
		if (ads == null || sectionId == null) {
			return null;
		}
		for (Object o : ads) {
			ItemCacheEntry entry = (ItemCacheEntry) o;
			// Entries with no item or no section type are skipped rather than failing.
			if (sectionId.equals(entry.sectionId) && entry.item != null
					&& entry.item.getSectionType() != null
					&& entry.item.getSectionType().value == sectionType
					&& isActive(entry.startTime, entry.endTime)) {
				return entry;
			}
		}
		return null;
	}

	public static void runTargetAddDataInArticle() {
		runAddData(ADD_DATA_IN_ARTICLE);
	}

	public static void runTargetAddDataInSection() {
		runAddData(ADD_DATA_IN_SECTION);
	}

	/** Sends the add-data URL with the probability of its weight (0..1). */
	private static void runAddData(int position) {
		AdData data = App.getInstance().getAdsAddData();
		if (data != null && data.position == position && isActive(data.startTime, data.endTime)
				&& Math.random() < data.weight) {
			sendUrl(data.url);
		}
	}

	/** Pings a tracking URL off the UI thread; a failed ping is kept for a later try. */
	public static void sendUrl(final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		sender.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the sender thread. ping can block for up to the 5 s connect timeout plus
				// the 10 s read timeout.
				if (!ping(url)) {
					synchronized (unsendUrls) {
						unsendUrls.add(url);
					}
				}
			}
		});
	}

	private static boolean ping(String url) {
		// Without a network connection the URL is not tried and counts as failed, so it is kept
		// for later.
		if (!NetworkUtil.isNetworkConnected()) {
			return false;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			// Any status below 400, redirects included, counts as delivered; getResponseCode is
			// what sends the request.
			return connection.getResponseCode() < 400;
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static void saveUnSendUrl() {
		synchronized (unsendUrls) {
			FileUtil.saveObject(AppStorage.getBaseDir(App.getInstance()) + UNSEND_FILE_NAME,
					new ArrayList<String>(unsendUrls));
		}
	}

	public static void restoreUnsendUrlFromDisk() {
		String fileName = AppStorage.getBaseDir(App.getInstance()) + UNSEND_FILE_NAME;
		ArrayList saved = (ArrayList) FileUtil.loadObject(fileName);
		// The file is deleted right after reading, so a restored URL is on disk again only after
		// the next saveUnSendUrl.
		FileUtil.deleteFile(fileName);
		if (saved != null) {
			synchronized (unsendUrls) {
				for (Object url : saved) {
					// Duplicates are skipped, so restoring twice does not queue a URL twice.
					if (!unsendUrls.contains(url)) {
						unsendUrls.add((String) url);
					}
				}
			}
		}
	}

	public static void sendAllUnsendUrl() {
		ArrayList<String> urls;
		synchronized (unsendUrls) {
			// The list is copied and cleared under the lock and sent outside it, so the lock is
			// not held while sendUrl runs. URLs that fail again return through sendUrl's own
			// handling.
			urls = new ArrayList<String>(unsendUrls);
			unsendUrls.clear();
		}
		for (String url : urls) {
			sendUrl(url);
		}
	}
}
