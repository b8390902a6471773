package com.peldevo.pad.sectioncenter;

import android.os.AsyncTask;
import android.view.View;

import com.peldevo.pad.adapter.HomepageArticleAdapter;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.TaskExecutor;

import java.util.ArrayList;

/**
 * Shows the locally stored timeline first and then starts a fresh first-page load.
 */
final class InitialSectionsTask extends AsyncTask
{
	@Override
	protected final Object doInBackground(Object aobj[])
	{
		return loadCachedSections();
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		ArrayList arraylist = (ArrayList)obj;
		activity.adapter = new HomepageArticleAdapter(activity,arraylist);
		activity.listView.setAdapter(activity.adapter);
		// With nothing stored, the loading layout stays visible until the network load finishes.
		if (arraylist.size() != 0)
		{
			activity.loadingLayout.setVisibility(View.GONE);
		}
		
		// A null maxId makes the new task replace these stored items and overwrite the stored
		// copy.
		TaskExecutor.execute(new PersonalTimelineTask(activity, null), new String[0]);
	}


	InitialSectionsTask(PersonalHomePageActivity personalhomepageactivity)
	{
		activity = personalhomepageactivity;
	}

	//加载本地微博数据
	private static ArrayList loadCachedSections()
	{
		ArrayList arraylist = null;
		try
		{
			arraylist = AppStorage.loadPersonalList(AccountUtil.getUserId());
			// No stored list becomes an empty list, so the adapter always receives a list here.
			if (arraylist == null)
			{
				arraylist = new ArrayList();
			}
		} catch (RuntimeException e)
		{
			arraylist = null;
		}
		return arraylist;
	}

	final PersonalHomePageActivity activity;
}
