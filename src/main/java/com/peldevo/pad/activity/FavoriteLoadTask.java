/*
 * Loads a page of favorites into a section's data in the background and reports through
 * LoadResultCallback whether anything was added. The constructor used picks the request: one
 * taking a tag id fetches that tag's favorites after the stored max id, and the other searches
 * favorites by keyword and page index. On success the new items are appended to the given
 * SectionData and saved through SectionLoader, so the caller's object sees them. A progress
 * dialog, shown except on extra-large screens, lets the user cancel through LoadCancelListener.
 */
package com.peldevo.pad.activity;

import android.app.Dialog;
import android.os.AsyncTask;

import com.peldevo.pad.api.FavoriteApi;
import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FavoriteLoadTask extends AsyncTask {
	private WeakReference activityRef;
	private LoadResultCallback callback;
	/**
	 * pageIndex and keyword are set only by the search constructor, and tagId only by the tag
	 * constructor. A non-null tagId is what selects the tag request in loadFavorites.
	 */
	private int pageIndex = 0;
	private String keyword = null;
	private String tagId = null;
	private Dialog progressDialog = null;
	private Section section;
	private SectionData sectionData;

	public FavoriteLoadTask(BaseActivity activity, Section section, SectionData sectionData, String keyword, int pageIndex, LoadResultCallback callback) {
		this.keyword = keyword;
		this.pageIndex = pageIndex;
		this.activityRef = new WeakReference<BaseActivity>(activity);
		this.callback = callback;
		this.sectionData = sectionData;
		this.section = section;
	}

	public FavoriteLoadTask(BaseActivity activity, Section section, SectionData sectionData, String tagId, LoadResultCallback callback) {
		this.tagId = tagId;
		this.activityRef = new WeakReference<BaseActivity>(activity);
		this.callback = callback;
		this.sectionData = sectionData;
		this.section = section;
	}

	@Override
	protected final void onPreExecute() {
		BaseActivity activity = (BaseActivity) this.activityRef.get();
		// If the activity is gone or the screen is extra-large, no dialog is shown and
		// progressDialog stays null, which onPostExecute checks before dismissing.
		if (activity != null && !(DeviceUtil.getScreenType() == ScreenSize.XLARGE)) {
			progressDialog = activity.showProgressDialog("加载中...", new LoadCancelListener(this));
		}
	}

	/**
	 * Returns true only when the parsed response holds at least one favorite. A collected
	 * activity, a null or empty list, or a BaseException all yield false.
	 */
	private Boolean loadFavorites() {
		try {
			BaseActivity activity = (BaseActivity) this.activityRef.get();
			if (activity != null) {
				if (tagId != null) {
					Section sect = this.section;
					SectionData existsData = this.sectionData;
					String useTagId = this.tagId;
					String url = "http://api.newsreader.example/i/favorites/getfavorites.json?key=YOUR_API_KEY";
					String sectionId = sect.getId();
					Map restParams = new HashMap();
					restParams.put("sectionid", sectionId);
					restParams.put("sectiontype", String.valueOf(existsData.getSectionType().value));
					// The max id stored in the section data marks where the tag request continues.
					// When it is null the parameter is left out of the request.
					String keepStorage = existsData.getMaxId();
					if (keepStorage != null) {
						restParams.put("maxid", keepStorage);
					}
					// Thumbnail mode follows screen size: a normal screen sends 1, a large one
					// sends 2, and any other size sends 0.
					if (DeviceUtil.getScreenType() == ScreenSize.NORMAL) {
						restParams.put("isThumb", "1");
					} else if (DeviceUtil.getScreenType() == ScreenSize.LARGE) {
						restParams.put("isThumb", "2");
					} else {
						restParams.put("isThumb", "0");
					}
					restParams.put("tagid", useTagId);
					restParams.put("count", String.valueOf(ScreenLayoutHelper.getDefaultSpacing()));
					restParams.put("isShowContent", "1");
					ArrayList favorites = FavoriteApi.parseFavorites(HttpUtil.httpPostWithRetry(url, restParams), activity);
					boolean isLoadResult = false;
					if (favorites != null && favorites.size() > 0) {
						existsData.addItems(favorites);
						SectionLoader.saveSectionData(sect, existsData);
						isLoadResult = true;
					} else {
						isLoadResult = false;
					}
					return isLoadResult;
				} else {
					Section sectionx = this.section;
					SectionData existsDatax = this.sectionData;
					String searchKey = this.keyword;
					// The search path pages by index instead of by max id.
					int pi = this.pageIndex;
					String url = "http://api.newsreader.example/i/favorites/search.json?key=YOUR_API_KEY";
					String sectionId = sectionx.getId();
					Map restParams = new HashMap();
					restParams.put("sectionid", sectionId);
					restParams.put("sectiontype", String.valueOf(existsDatax.getSectionType().value));
					if (DeviceUtil.getScreenType() == ScreenSize.NORMAL) {
						restParams.put("isThumb", "1");
					} else if (DeviceUtil.getScreenType() == ScreenSize.LARGE) {
						restParams.put("isThumb", "2");
					} else {
						restParams.put("isThumb", "0");
					}
					restParams.put("keyword", searchKey);
					restParams.put("pi", String.valueOf(pi));
					restParams.put("count", String.valueOf(ScreenLayoutHelper.getDefaultSpacing()));
					restParams.put("isShowContent", "1");
					ArrayList favorites = FavoriteApi.parseFavorites(HttpUtil.httpPostWithRetry(url, restParams), activity);
					boolean isLoadResult = false;
					if (favorites != null && favorites.size() > 0) {
						existsDatax.addItems(favorites);
						SectionLoader.saveSectionData(sectionx, existsDatax);
						isLoadResult = true;
					} else {
						isLoadResult = false;
					}
					return isLoadResult;
				}
			}
		} catch (BaseException e) {
		}
		return Boolean.valueOf(false);
	}

	@Override
	protected final Object doInBackground(Object... aparams) {
		return loadFavorites();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// When the activity is gone, neither the dialog nor the callback is touched, so the
		// caller's onResult is never called for this load.
		Boolean isLoadResult = (Boolean) result;
		BaseActivity activity = (BaseActivity) this.activityRef.get();
		if (activity != null) {
			if (progressDialog != null) {
				activity.dismissDialog(progressDialog);
			}
			this.callback.onResult(isLoadResult.booleanValue());
		}
	}
}
