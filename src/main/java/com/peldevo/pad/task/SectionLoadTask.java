package com.peldevo.pad.task;

import android.os.AsyncTask;

import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.fragments.SectionDataCallback;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;

/**
 * Fetches a section's data in the background. When the data has items, the task inserts ads, makes
 * the data and section the app's current ones, and picks the banner ad detail for the section. The
 * callback then gets onSectionDataLoaded, or onDataChanged when loading failed or returned no
 * items.
 */
public final class SectionLoadTask extends AsyncTask<Object, Void, Boolean> {
	private SectionDataCallback mCallback;
	private Section mSection;
	private SectionData mSectionData;
	private App mApp;

	public SectionLoadTask(Section section, SectionDataCallback callback) {
		this.mSection = section;
		mCallback = callback;
		mApp = App.getInstance();
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return loadSectionData();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			mCallback.onSectionDataLoaded(mSectionData);
		} else {
			mCallback.onDataChanged();
		}
	}
	
	private Boolean loadSectionData() {
		boolean flag = false;
		try {
			SectionData sd = SectionLoader.getSectionData(mSection);
			// Empty or null data counts as failure: App is left unchanged and the caller gets
			// onDataChanged.
			if (sd != null && sd.getItemCount() != 0) {
				SectionLoader.insertAds(mSection, sd);
				mSectionData = sd;
				mApp.setCurrentSectionData(sd);
				mApp.setCurrentSection(mSection);
				Advertisement ad = mApp.getAdvertisement();
				// Without an advertisement in App, the current ad detail keeps whatever value it
				// had.
				if (ad != null) {
					Advertisement.AdDetail detail = Advertisement.getTargetBannerAdDetail(ad, mSection.getId(), mSection.getSectionType().value);
					mApp.setCurrentAdDetail(detail);
				}
				flag = true;
			}
		} catch (BaseException ex) {
			ex.printStackTrace();
		}
		return flag;
	}
}
