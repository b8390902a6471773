/*
 * Refreshes the app's current section or loads its older items in the background, then reports
 * success to a SaveCallback. The constructor captures the section and its data from App, so the
 * task works on whatever was current when it was created. A BaseException is shown as a toast
 * unless the activity is finishing.
 */
package com.peldevo.pad.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.util.ActivityNavigator;

public final class SectionSaveTask extends AsyncTask<Object, Void, Boolean> {
	private SaveCallback callback;
	private Activity activity;
	private Section section;
	private SectionData sectionData;
	
	private int mode;
	
	private BaseException error = null;
	
	public SectionSaveTask(Activity activity, int mode, SaveCallback callback) {
		this.mode = mode;
		this.activity = activity;
		this.section = App.getInstance().getCurrentSection();
		this.sectionData = App.getInstance().getCurrentSectionData();
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return saveSectionData();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!activity.isFinishing()) {
			if (error != null) {
				ActivityNavigator.showToastText(error.getMessage(), activity);
			}
			callback.onSaveResult(result);
		}
	}

	private Boolean saveSectionData() {
		boolean result = false;
		try {
			// mode 1 refreshes the section, any other mode loads older items
			if (mode == 1) {
				// A refresh counts as success as soon as it returns, whatever number of items it
				// brought.
				SectionLoader.refreshItems(section, sectionData);
				result = true;
			} else {
				int itemCount = SectionLoader.loadOlderItems(section, sectionData);
				// Loading older items succeeds only if at least one item arrived; zero reports
				// false.
				if (itemCount > 0) {
					result = true;
				}
			}
		} catch (BaseException ex) {
			error = ex;
			result = false;
		} catch (Exception ex) {
			// do nothing
			result = false;
		}
		return result;
	}
}
