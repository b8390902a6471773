/*
 * Loads all of the user's favorite tags in the background and hands the list, which may be null,
 * to FavTagActivity.showItems. The activity is held weakly, and the result is dropped if it is
 * gone.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.peldevo.pad.api.FavoriteApi;
import com.peldevo.pad.model.FavTag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class FavTagsFetchTask extends AsyncTask {
	private WeakReference activityRef;

	public FavTagsFetchTask(FavTagActivity activity) {
		activityRef = new WeakReference<FavTagActivity>(activity);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		ArrayList favtags = FavoriteApi.getFavTags();
		return favtags;
	}

	@Override
	protected final void onPostExecute(Object result) {
		ArrayList<FavTag> favtags = (ArrayList) result;
		FavTagActivity activity = (FavTagActivity) this.activityRef.get();
		if (activity != null) {
			activity.showItems(favtags);
		}
	}
}
