/*
 * Opens a section named by intent extras. The constructor reads a section name and an "id,type"
 * info extra. doInBackground initialises the app and looks up the saved Section and its
 * SectionData, and the result code 0, 1 or 2 picks the next screen in onPostExecute. A missing or
 * empty section shows a toast and opens the cover page; otherwise the section and data are set as
 * current on the app, and the item grid (tablet) or item list (phone) opens. ShortCutActity is
 * finished in every case.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.DeviceUtil;

import java.util.ArrayList;

final class ShortCutSectionLoader extends AsyncTask<Void, Void, Integer> {

	final ShortCutActity activity;
	private String sectionId;
	private String sectionName;
	/**
	 * Stays 0 until the constructor parses the type part of the info extra.
	 */
	private int sectionTypeValue = 0;

	@Override
	protected Integer doInBackground(Void... params) {
		activity.app.initApp();

		SectionType sectionType = SectionType.getSectionType(sectionTypeValue);
		Section section = findSection(sectionId, sectionType);
		SectionData currentSectionData = findSectionData(sectionId, sectionType);

		int ret = 0;
		// 0 means the section or its data was not found, 1 means both were found but the data has
		// no items, and 2 means there are items. Only code 2 stores the section and data as
		// current on the app.
		if (section != null && currentSectionData != null) {
			if (currentSectionData.getItems() == null || currentSectionData.getItems().isEmpty()) {
				ret = 1;
			} else {
				activity.app.setCurrentSection(section);
				activity.app.setCurrentSectionData(currentSectionData);
				ret = 2;
			}
		}

		return ret;
	}

	@Override
	protected void onPostExecute(Integer navi) {
		Intent i = new Intent();

		switch (navi) {
		case 0:
			// add section
			activity.showToast("\"" + sectionName + "\" \u9891\u9053\u5c1a\u672a\u6dfb\u52a0,\u8bf7\u6dfb\u52a0\u8be5\u9891\u9053");
			i.setClass(activity, CoverPageActivity.class);
			break;
		case 1:
			// no data
			activity.showToast("\"" + sectionName + "\" \u9891\u9053\u6682\u65e0\u5185\u5bb9");
			i.setClass(activity, CoverPageActivity.class);
			break;
		case 2:
			// article list
			i.putExtra("isFromShortCut", true);
			if (DeviceUtil.isTablet()) {
				i.setClass(activity, ItemGridActivity.class);
			} else {
				i.setClass(activity, ItemListActivity.class);
			}
			break;
		}

		activity.startActivity(i);
		// Finishing means the ShortCutActity is closed whichever screen opens.
		activity.finish();
	}

	public ShortCutSectionLoader(ShortCutActity activity, Intent i) {
		this.activity = activity;
		sectionName = i.getStringExtra("com.peldevo.pad.sectioname");
		if (TextUtils.isEmpty(sectionName)) {
			sectionName = "";
		}
		String info = i.getStringExtra("com.peldevo.pad.info");
		// info is expected as "id,type": for example "123,4" gives sectionId "123" and type value
		// 4. Any other number of comma parts cancels the task and opens the cover page instead. A
		// non-numeric type part makes Integer.parseInt throw NumberFormatException out of the
		// constructor.
		String[] idAndType = info.split(",");
		if (idAndType != null && idAndType.length == 2) {
			sectionId = idAndType[0];
			sectionTypeValue = Integer.parseInt(idAndType[1]);
		} else {
			this.cancel(true);
			Intent intent = new Intent();
			intent.setClass(activity, CoverPageActivity.class);
			activity.startActivity(intent);
			activity.finish();
			return;
		}
	}

	private SectionData findSectionData(String sectionId, SectionType sectionType) {
		return AppStorage.loadSectionData(sectionId, sectionType.getValue(), activity);
	}

	private Section findSection(String sectionId, SectionType sectionType) {
		ArrayList<Section> sections = AppStorage.loadSectionsOrEmpty(activity);
		// A match needs both the id and the type. An empty or null list, or no match, returns
		// null, which doInBackground turns into result 0.
		if (sections != null && sections.size() != 0) {
			for (Section section : sections) {
				if (sectionId.equals(section.getId()) && section.getSectionType() == sectionType) {
					return section;
				}
			}
		}
		return null;
	}

}
