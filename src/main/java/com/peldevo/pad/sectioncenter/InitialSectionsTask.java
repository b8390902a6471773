/*
 * Loads the user's cached personal list from AppStorage in the background and installs it in a new
 * HomepageArticleAdapter on the activity's list view. It then starts a PersonalTimelineTask with
 * no max id to fetch the first page.
 */
package com.peldevo.pad.sectioncenter;

import android.os.AsyncTask;
import android.view.View;

import com.peldevo.pad.adapter.HomepageArticleAdapter;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.TaskExecutor;

import java.util.ArrayList;

final class InitialSectionsTask extends AsyncTask
{
	@Override
	protected final Object doInBackground(Object params[])
	{
		return loadCachedSections();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		ArrayList items = (ArrayList)result;
		activity.adapter = new HomepageArticleAdapter(activity,items);
		activity.listView.setAdapter(activity.adapter);
		// With an empty cache the loading layout stays visible until the timeline task hides it.
		if (items.size() != 0)
		{
			activity.loadingLayout.setVisibility(View.GONE);
		}
		
		TaskExecutor.execute(new PersonalTimelineTask(activity, null), new String[0]);
	}


	InitialSectionsTask(PersonalHomePageActivity personalhomepageactivity)
	{
		activity = personalhomepageactivity;
	}

	//加载本地微博数据
	private static ArrayList loadCachedSections()
	{
		ArrayList items = null;
		try
		{
			items = AppStorage.loadPersonalList(AccountUtil.getUserId());
			// A missing cache becomes an empty list, so an adapter is still installed.
			if (items == null)
			{
				items = new ArrayList();
			}
		} catch (RuntimeException e)
		{
			items = null;
		}
		return items;
	}

	final PersonalHomePageActivity activity;
}
