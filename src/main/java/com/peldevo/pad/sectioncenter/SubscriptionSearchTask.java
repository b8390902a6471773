package com.peldevo.pad.sectioncenter;

import android.app.Dialog;
import android.os.AsyncTask;

import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionApi;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one page of section search results for the activity. Page 0 replaces the list behind a
 * progress dialog, and later pages are appended behind the footer progress bar.
 */
final class SubscriptionSearchTask extends AsyncTask
{

    SubscriptionSearchTask(SubscriptionSearchActivity subscriptionsearchactivity)
    {
        super();
        activity = subscriptionsearchactivity;
    }

    private List search(String as[])
    {
        List list = null;
        // Kept so onPostExecute can name the keyword in the no-results toast.
        keyword = as[0];
        int i;
        try
        {
            i = activity.sectionType;
            // A sectionType of -1 sends the keyword to the general section search. Any other type
            // posts to the user-defined endpoint with type, page index, source URL and a page size
            // of 25.
            if(i != -1)
            {
                String s = as[0];
                int j = activity.sectionType;
                int k = activity.pageIndex;
                String s1 = activity.sourceUrl;
                ScreenLayoutHelper.getDefaultSpacing();
                Map map = new HashMap();
                map.put("keyword", s);
                map.put("type", (new StringBuilder(String.valueOf(j))).toString());
                map.put("pi", (new StringBuilder(String.valueOf(k))).toString());
                map.put("count", (new StringBuilder(String.valueOf(25))).toString());
                map.put("sectionid", s1);
                // When the response is missing or carries the "no result" marker, an empty list is
                // returned instead of null.
                list = new ArrayList();
                String s2 = HttpUtil.httpPostWithRetry("http://api.feedreader.example/i/section/userdefined.json?key=YOUR_API_KEY", map);
                if(s2 != null && !s2.contains("\"no result\""))
                {
                    list = SectionApi.parseSectionList(j, s2);
                }
            } else
            {
                list = SectionApi.searchSections(as[0], activity.pageIndex);
            }
        }
        catch(BaseException baseexception)
        {
            // A failure is kept in error and null is returned; the first-page branch of
            // onPostExecute tests error before touching the list.
            error = baseexception;
            return null;
        }
        return list;
    }

    private void addResults(List list)
    {
        activity.results.addAll(list);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return search((String[])aobj);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        List list = (List)obj;
        // pageIndex 0 means a fresh search, so the dialog opened in onPreExecute has to be
        // dismissed here.
        if(activity.pageIndex == 0)
        {
            dialog.dismiss();
            if(error == null && list.size() != 0)
            {
                activity.resultList.setVisibility(0);
                // The index advances only after a non-empty first page, so the next request asks
                // for page 1.
                activity.pageIndex = 1 + activity.pageIndex;
                activity.results = list;
                activity.adapter = new SubscribableGroupAdapter(activity, activity.results);
                activity.adapter.enableSpecialMode();
                activity.resultList.setAdapter(activity.adapter);
                // Fewer than 10 results counts as the last page, so the "more" footer is hidden.
                if(list.size() < 10)
                {
                    activity.footerView.setVisibility(8);
                }
            } else
            {
                SubscriptionSearchActivity activity2 = activity;
                String s = (new StringBuilder(String.valueOf(activity2.getResources().getString(R.string.add_result_title)))).append(keyword).append(activity.getResources().getString(R.string.add_result_footer)).toString();
                activity2.showToast(s);
                activity.resultList.setVisibility(8);
            }
        } else
        {
            activity.progressBar.setVisibility(8);
            // A failed page counts as an empty one.
            if(list == null) list = new ArrayList();
            // A short page ends paging: the footer is hidden and pageIndex stays unchanged.
            if(list.size() < 10)
            {
                activity.footerView.setVisibility(8);
                addResults(list);
                activity.showToast(R.string.add_null);
            } else
            {
                addResults(list);
                activity.pageIndex = 1 + activity.pageIndex;
            }
        }
    }

    @Override
    protected final void onPreExecute()
    {
        // Matches the split in onPostExecute: only page 0 gets a dialog, and cancelling that
        // dialog cancels this task.
        if(activity.pageIndex == 0)
        {
            dialog = activity.showProgressDialog(activity.getResources().getString(R.string.add_search), new SearchTaskCancelListener(this));
        } else
        {
            activity.progressBar.setVisibility(0);
        }
        super.onPreExecute();
    }

    final SubscriptionSearchActivity activity;
    private BaseException error;
    private String keyword;
    Dialog dialog;
}
