/*
 * Loads the fragment's subscription list from local storage, falling back to default sections
 * fetched over HTTP when storage has none. The result is stored in the fragment's subscriptions
 * field. When the list is non-empty and no error occurred, the UI thread puts it into App's
 * other-subscription list and asks the fragment to rebuild its adapter.
 */
package com.peldevo.pad.sectioncenter;

import android.os.AsyncTask;

import com.peldevo.pad.api.SectionListLoader;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.HttpUtil;

import java.util.ArrayList;

final class LoadOtherSectionsTask extends AsyncTask
{
	@Override
	protected final Object doInBackground(Object params[])
	{
		return loadSections();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		ArrayList sections = (ArrayList)result;
		if (error == null && sections != null && !sections.isEmpty())
		{
		    App.getInstance().setOtherSubscriptionList(sections);
			activity.loadAdapter();
		}
	}

	@Override
	protected final void onPreExecute()
	{
	}

	LoadOtherSectionsTask(SubscriptionFragment subscriptionfragment)
	{
	    activity = subscriptionfragment;
		error = null;
	}

	private ArrayList loadSections()
	{
		ArrayList sections = null;
		try
		{
		    activity.subscriptions = AppStorage.loadSnsCenter(App.getInstance());
			// The network is used only when the stored list is null or empty.
			if (activity.subscriptions == null || activity.subscriptions.isEmpty())
			{
			    activity.subscriptions = SectionListLoader.parseDefaultSections(HttpUtil.httpPostWithRetry(
								"http://api.reader.example/i/subscriber/other.json?key=YOUR_API_KEY",
								null));
			}
			if (activity.subscriptions != null)
			{
				sections = activity.subscriptions;
			}
		} catch (BaseException e)
		{
			// A BaseException leaves sections null, so onPostExecute changes nothing.
			error = e;
		}
		return sections;
	}

    private BaseException error;
    final SubscriptionFragment activity;
}
