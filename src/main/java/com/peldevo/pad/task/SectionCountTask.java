/*
 * Refreshes or extends a section's items off the UI thread and passes the resulting item count to
 * a CountCallback. When no SectionData exists yet, mode 1 fetches the section's data and makes it
 * the app's current section data. A BaseException is shown as a toast. Other exceptions leave the
 * count at 0 with no message.
 */
package com.peldevo.pad.task;

import android.os.AsyncTask;

import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.util.ActivityNavigator;

public final class SectionCountTask extends AsyncTask<Object, Void, Integer> {
	private CountCallback callback;
	private BaseActivity activity;
	private Section section;
	private SectionData sectionData;
	
	private int mode;
	
	private BaseException error = null;
	
	public SectionCountTask(BaseActivity activity, Section section, SectionData sectionData, int mode, CountCallback callback) {
		this.mode = mode;
		this.activity = activity;
		this.section = section;
		this.sectionData = sectionData;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		return fetchItemCount();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Nothing is shown or called back while the activity is finishing. Otherwise a failed load
		// still calls back, with a count of 0.
		if (!activity.isFinishing()) {
			if (error != null) {
				ActivityNavigator.showToastText(error.getMessage(), activity);
			}
			callback.onCountResult(result);
		}
	}

	private Integer fetchItemCount() {
		int itemCount = 0;
		try {
			// mode 1 refreshes the section, any other mode loads older items
			if (mode == 1) {
				if (sectionData != null) {
					itemCount = SectionLoader.refreshItems(section, sectionData);
				} else {
					// On a first load the count is the full item count of the freshly fetched
					// data. That data is also set as App's current section data.
					sectionData = SectionLoader.getSectionData(section);
					itemCount = sectionData.getItemCount();
					App.getInstance().setCurrentSectionData(sectionData);
				}
			} else {
				itemCount = SectionLoader.loadOlderItems(section, sectionData);
			}
		} catch (BaseException ex) {
			error = ex;
		} catch (Exception ex) {
			// do nothing
		}
		return itemCount;
	}
}
