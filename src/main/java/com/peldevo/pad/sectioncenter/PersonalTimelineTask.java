/*
 * Fetches one page of the current user's timeline over HTTP and parses it into items tied to a
 * Section built for that user. The result then updates the activity's adapter on the UI thread. A
 * null maxId marks the first page: its items replace the adapter's contents and are saved with
 * AppStorage.savePersonalList under the user id, the same id InitialSectionsTask loads with. A
 * non-null maxId requests an older page, whose items are appended and not saved.
 */
package com.peldevo.pad.sectioncenter;

import android.os.AsyncTask;

import com.peldevo.pad.api.StatusApi;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class PersonalTimelineTask extends AsyncTask
{
	// 获取个人资料流
	@Override
	protected final Object doInBackground(Object params[])
	{
	    return loadTimeline();
	    
	}
	@Override
	protected final void onPostExecute(Object result)
	{
		ArrayList items = (ArrayList)result;
		// Ends a pull-to-refresh gesture whether or not the request succeeded.
		if (activity.pullToRefreshListView.isRefreshing())
	    {
			activity.pullToRefreshListView.onRefreshComplete();
	    }
		// A null or empty page leaves the adapter unchanged, while the loading layout below is
		// hidden in every case.
		if (items != null && items.size() > 0)
		{   
			if (maxId == null)
			{
				activity.adapter.setItems(items);
			}
			else
			{
			    activity.adapter.appendItems(items);
			}
			
		}
		activity.loadingLayout.setVisibility(8);
		
	}


	public PersonalTimelineTask(PersonalHomePageActivity personalhomepageactivity, String pageMaxId)
	{
	    activity = personalhomepageactivity;
		maxId = pageMaxId;
	}

	private ArrayList loadTimeline()
	{
		ArrayList items = null;
		try
		{
	        Map parasm = new HashMap();
	        parasm.put("sectionid", AccountUtil.getUserId());
	        parasm.put("sectiontype", String.valueOf(SectionType.PELDEVO.value));
	        // The page size comes from ScreenLayoutHelper.getDefaultSpacing().
	        parasm.put("count", String.valueOf(ScreenLayoutHelper.getDefaultSpacing()));
	        if (maxId != null)
	        {
	        	parasm.put("maxid", maxId);
	        }
	        String json=HttpUtil.httpPostWithRetry(
	        		"http://api.reader.example/i/status/hometimeline.json?key=YOUR_API_KEY",parasm);
			Section section=new Section();
			section.setTitle("个人主页");
			section.setId(AccountUtil.getUserId());
			section.setSectionType(SectionType.PELDEVO);
			

			//解析返回的数据
		    items = StatusApi.parseItems(json, section,App.getInstance());
			
			//将数据存储到本地
			if(maxId ==null)
			   AppStorage.savePersonalList(AccountUtil.getUserId(), items);
		} catch (BaseException e)
		{
			e.printStackTrace();
			items = null;
		}
		return items;
	}

    private String maxId;
    final PersonalHomePageActivity activity;
}
