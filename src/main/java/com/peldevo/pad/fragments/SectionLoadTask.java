/*
 * Fills the home grid on first use. It shows the loading banner with a recommended-section
 * message, fetches section groups off the main thread into SectionManager, then refreshes the grid
 * and starts sync-and-update, or shows a network toast when offline. Finally it clears firstUse
 * and stores "app_first_use" as false. The fragment is held weakly: if it is gone, the UI steps
 * and the flag changes are skipped, but the groups are still added.
 */
package com.peldevo.pad.fragments;

import android.content.Context;
import android.os.AsyncTask;

import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class SectionLoadTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Held weakly so the task does not keep the fragment alive. Each UI step checks for null
	 * first.
	 */
	private WeakReference<HomeGridFragment> activityRef;

	public SectionLoadTask(HomeGridFragment activity) {
		activityRef = new WeakReference<HomeGridFragment>(activity);
	}

	@Override
	protected void onPreExecute() {
		HomeGridFragment gridFragment = activityRef.get();
		if (gridFragment != null) {
			gridFragment.progressMessage.setText(R.string.loading_recommend_section);
			// Runs on the main thread before the background work starts, using views created in
			// onCreateView.
			gridFragment.refreshingLayout.addView(gridFragment.loadingView, gridFragment.layoutParams);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return loadSections();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		HomeGridFragment gridFragment = activityRef.get();
		if (gridFragment != null) {
			gridFragment.gridAdapter.notifyDataSetChanged();
			// firstUse is cleared only further down, so the check below still sees the value it
			// had before loading.
			gridFragment.refreshingLayout.removeView(gridFragment.loadingView);
			if (NetworkUtil.isNetworkConnected()) {
				ActivityNavigator.startSyncAndUpdate((Context) gridFragment.activity);
				if (!gridFragment.firstUse && gridFragment.loadingView.getParent() == null) {
					gridFragment.progressMessage.setText(R.string.loading_new_data);
					gridFragment.refreshingLayout.addView(gridFragment.loadingView, gridFragment.layoutParams);
				}
			} else {
				gridFragment.pullRefreshView.onRefreshComplete();
				gridFragment.activity.showToast("网络不给力");
			}
			gridFragment.firstUse = false;
			// Persisted so the next HomeGridFragment.onCreate reads false and skips the seeding.
			ConfigPrefs.putConfigBoolean("app_first_use", false, App.getInstance());
		}
	}

	/**
	 * Static, so it touches no fragment state on the worker thread. Example: offline leaves groups
	 * null, and a BaseException from the fetch sets the defaults. Either way the built-in groups
	 * are used.
	 */
	private static Boolean loadSections() {
		ArrayList<SectionGroup> groups = null;
		try {
			if (NetworkUtil.isNetworkConnected()) {
				groups = SectionFactory.fetchRecommendGroups();
			}
		} catch (BaseException e) {
			groups = SectionFactory.getDefaultGroups();
		}
		
		// Fall back to the built-in groups when nothing was fetched.
		if (groups == null || groups.size() <= 0) {
			groups = SectionFactory.getDefaultGroups();
		}
		
		SectionManager manager = SectionManager.getInstance();
		// The groups are appended to whatever SectionManager already holds, which on first use is
		// the two seeded sections.
		for (SectionGroup group: groups) {
			manager.addGroup(group);
		}
		
		return true;
	}
}
