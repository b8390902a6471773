/*
 * Loads one page of a user's status timeline for UserHomePageActivity and shows it in the
 * activity's list. A null maxId marks the first load, which builds a new adapter. A non-null maxId
 * is sent to the server as maxid, and the returned items are appended to the existing adapter. Any
 * pull-to-refresh in progress is ended and the loading layout hidden whether or not the load
 * succeeded.
 */
package com.peldevo.pad.sectioncenter;

import android.os.AsyncTask;

import com.peldevo.pad.adapter.HomepageArticleAdapter;
import com.peldevo.pad.api.StatusApi;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class UserTimelineTask extends AsyncTask
{

    public UserTimelineTask(UserHomePageActivity userhomepageactivity, String pageMaxId)
    {
        super();
        activity = userhomepageactivity;
        maxId = pageMaxId;
    }

    private ArrayList loadTimeline()
    {
        ArrayList items;
        try
        {
            String userId = activity.userId;
            String pageMaxId = maxId;
            Map map = new HashMap();
            map.put("sectionid", AccountUtil.getSectionId());
            map.put("sectiontype", (new StringBuilder(String.valueOf(SectionType.PELDEVO.value))).toString());
            map.put("userid", userId);
            // The count field takes its value from ScreenLayoutHelper.getDefaultSpacing().
            map.put("count", (new StringBuilder(String.valueOf(ScreenLayoutHelper.getDefaultSpacing()))).toString());
            if(pageMaxId != null)
            {
                map.put("maxid", pageMaxId);
            }
            String response = HttpUtil.httpPostWithRetry("http://api.feedreader.example/i/status/hometimeline.json?key=YOUR_API_KEY", map);
            // Parsed articles are tied to a section carrying the current account's section id and
            // the PELDEVO type.
            Section section = new Section();
            section.setTitle("\u4e2a\u4eba\u4e3b\u9875");
            section.setId(AccountUtil.getSectionId());
            section.setSectionType(SectionType.PELDEVO);
            items = StatusApi.parseItems(response, section, App.getInstance());
        }
        catch(BaseException baseexception)
        {
            // A failure is printed and returned as null; onPostExecute then shows an empty list on
            // a first load and leaves the list unchanged on a later page.
            baseexception.printStackTrace();
            return null;
        }
        return items;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return loadTimeline();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        ArrayList items = (ArrayList)result;
        if(activity.pullList.isRefreshing())
        {
            activity.pullList.onRefreshComplete();
        }
        if(maxId == null)
        {
            // A failed first load still installs an adapter over an empty list, so the list view
            // is bound even when nothing was loaded.
            activity.adapter = new HomepageArticleAdapter(activity, items != null ? items : new ArrayList());
            activity.listView.setAdapter(activity.adapter);
        } else
        if(items != null && items.size() > 0)
        {
            activity.adapter.appendItems(items);
        }
        activity.loadingLayout.setVisibility(8);
    }

    final UserHomePageActivity activity;
    private String maxId;
}
