/*
 * Sends a favorite-tag update in the background and reports the outcome with a success or failure
 * toast. execute takes two strings, the new tag name first and then the item id. The activity is
 * held weakly, so nothing is shown if it was collected.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.peldevo.pad.R;
import com.peldevo.pad.api.FavoriteApi;

import java.lang.ref.WeakReference;

final class FavTagAddTask extends AsyncTask {

	public FavTagAddTask(BaseActivity activity) {
		this.activityRef = new WeakReference<BaseActivity>(activity);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String[] tagInfo = (String[]) params;
		String newTagName = tagInfo[0];
		String itemId = tagInfo[1];
		return FavoriteApi.updateFavTags(itemId, newTagName);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean addSucess = (Boolean) result;
		BaseActivity activity = (BaseActivity) this.activityRef.get();
		if (activity != null) {
			if (addSucess) {
				activity.showToast(R.string.fav_tag_success);
			} else {
				activity.showToast(R.string.fav_tag_fail);
			}
		}
	}

	WeakReference activityRef;
}
