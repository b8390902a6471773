/*
 * Loads recommended apps off the main thread and hands them to the fragment. It uses the locally
 * stored list and fetches from AppDataApi only when storage returns none. The fragment is held
 * through a WeakReference, so the task does not keep a destroyed fragment alive. A BaseException
 * caught in the background is kept in loadError and shown as a toast afterwards.
 */
package com.peldevo.pad.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.AppRecommendAdapter;
import com.peldevo.pad.api.AppDataApi;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.util.ConfigPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class AppRecommendLoadTask extends AsyncTask<Void, Void, ArrayList<Item>>
{
	private BaseException loadError = null;
	WeakReference<AppRecommendFragment> fragmentRef;

	public AppRecommendLoadTask(AppRecommendFragment f)
	{
		fragmentRef = new WeakReference<AppRecommendFragment>(f);
	}

	@Override
	protected ArrayList<Item> doInBackground(Void... args)
	{
		return fetchAppList();
	}

	private ArrayList<Item> fetchAppList()
	{
		ArrayList<Item> appList = null;

		try
		{
			// 判断是更新来源数据还是使用缓存数据
			appList = AppStorage.loadAppRecommend();
			if (appList == null || appList.size() <= 0)
			{
				// With no stored list, the app_recommend_version key is removed before the fetch
				// from AppDataApi.
				ConfigPrefs.removeConfig("app_recommend_version");
				appList = AppDataApi.fetchAppRecommend();
			}

			// Reached only when no exception was thrown; clearing this flag hides the new badge on
			// the sliding menu's app-recommend row.
			ConfigPrefs.putConfigBoolean("app_recommend_new", false, App.getInstance());
		}
		catch (BaseException e)
		{
			loadError = e;
			appList = null;
		}

		return appList;
	}

	@Override
	protected void onPostExecute(ArrayList<Item> result)
	{
		AppRecommendFragment f = fragmentRef.get();
		// If the fragment has been collected, the result is dropped.
		if (f == null)
			return;

		if (loadError == null)
		{
			if (result != null && result.size() > 0)
			{
				f.adapter = new AppRecommendAdapter(f.activity, result);
				f.listView.setAdapter(f.adapter);
				int padding = f.getResources().getDimensionPixelSize(R.dimen.app_recommend_item_space);
				f.listView.setDividerHeight(padding);
			}
			else
			{
				// An empty result keeps any rows already shown; only with no rows does the empty
				// view switch from its loading text to the no-data text and hide the spinner.
				if (f.adapter != null && f.adapter.getCount() > 0)
				{
					// nothing to do
				}
				else
				{
					f.emptyText.setText("暂无数据");
					f.progressBar.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			f.activity.showToast(loadError.toString());
		}
	}

}
