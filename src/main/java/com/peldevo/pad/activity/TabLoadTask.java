/*
 * Fetches article tags off the UI thread through ArticleTagApi. Back on the UI thread, a non-empty
 * list is passed to TabManageActivity.initTabGrids, and an empty one leaves the grids as they are.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.peldevo.pad.api.ArticleTagApi;

import java.util.ArrayList;

final class TabLoadTask extends AsyncTask<Object, Object, Object> {

	final TabManageActivity activity;

	@Override
	protected ArrayList doInBackground(Object... params) {
		return ArticleTagApi.fetchArticleTags();
	}

	@Override
	protected void onPostExecute(Object result) {
		ArrayList tempTags = (ArrayList) result;
		if (tempTags.size() > 0) {
			activity.initTabGrids(tempTags);
		}
	}

	TabLoadTask(TabManageActivity tabManageActivity) {
		super();
		this.activity = tabManageActivity;
	}

}
