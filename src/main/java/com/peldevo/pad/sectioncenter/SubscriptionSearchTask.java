/*
 * Runs one page of section search for a SubscriptionSearchActivity and picks the request from the
 * activity's sectionType. -1 uses the general section search. Any other value posts the keyword,
 * type, page index, count and sectionid to the user-defined section endpoint. pageIndex decides
 * the display. 0 is a fresh search that replaces the result list and adapter under a cancelable
 * progress dialog. Later pages show the progress bar and append. pageIndex advances only after a
 * non-empty first page or a later page of at least 10 items.
 */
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

final class SubscriptionSearchTask extends AsyncTask
{

    SubscriptionSearchTask(SubscriptionSearchActivity subscriptionsearchactivity)
    {
        super();
        activity = subscriptionsearchactivity;
    }

    private List search(String params[])
    {
        List results = null;
        keyword = params[0];
        int searchType;
        try
        {
            searchType = activity.sectionType;
            if(searchType != -1)
            {
                String query = params[0];
                int sectionType = activity.sectionType;
                int pageIndex = activity.pageIndex;
                String sourceUrl = activity.sourceUrl;
                ScreenLayoutHelper.getDefaultSpacing();
                // The POST form fields carry numbers as decimal strings, so sectionType 3 and
                // pageIndex 0 become "3" and "0", and each request asks for 25 items.
                Map map = new HashMap();
                map.put("keyword", query);
                map.put("type", (new StringBuilder(String.valueOf(sectionType))).toString());
                map.put("pi", (new StringBuilder(String.valueOf(pageIndex))).toString());
                map.put("count", (new StringBuilder(String.valueOf(25))).toString());
                map.put("sectionid", sourceUrl);
                // Starting from an empty list makes a null response, or one containing the quoted
                // no result marker, give zero items rather than null.
                results = new ArrayList();
                String response = HttpUtil.httpPostWithRetry("http://api.feedreader.example/i/section/userdefined.json?key=YOUR_API_KEY", map);
                if(response != null && !response.contains("\"no result\""))
                {
                    results = SectionApi.parseSectionList(sectionType, response);
                }
            } else
            {
                results = SectionApi.searchSections(params[0], activity.pageIndex);
            }
        }
        catch(BaseException baseexception)
        {
            // The exception is kept in error and null is returned; for a first page, onPostExecute
            // checks error before the list.
            error = baseexception;
            return null;
        }
        return results;
    }

    private void addResults(List items)
    {
        activity.results.addAll(items);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return search((String[])params);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        List results = (List)result;
        if(activity.pageIndex == 0)
        {
            dialog.dismiss();
            if(error == null && results.size() != 0)
            {
                activity.resultList.setVisibility(0);
                activity.pageIndex = 1 + activity.pageIndex;
                // A fresh search replaces the activity's list and builds a new adapter over it,
                // while later pages append to that list through addResults.
                activity.results = results;
                activity.adapter = new SubscribableGroupAdapter(activity, activity.results);
                activity.adapter.enableSpecialMode();
                activity.resultList.setAdapter(activity.adapter);
                // Fewer than 10 items hides the footer; otherwise its visibility is left as it
                // was.
                if(results.size() < 10)
                {
                    activity.footerView.setVisibility(8);
                }
            } else
            {
                SubscriptionSearchActivity searchActivity = activity;
                String message = (new StringBuilder(String.valueOf(searchActivity.getResources().getString(R.string.add_result_title)))).append(keyword).append(activity.getResources().getString(R.string.add_result_footer)).toString();
                searchActivity.showToast(message);
                activity.resultList.setVisibility(8);
            }
        } else
        {
            activity.progressBar.setVisibility(8);
            // A failed page counts as an empty one.
            if(results == null) results = new ArrayList();
            // A short later page is still appended before the toast, and pageIndex stays
            // unchanged, so another load-more asks for that same page again.
            if(results.size() < 10)
            {
                activity.footerView.setVisibility(8);
                addResults(results);
                activity.showToast(R.string.add_null);
            } else
            {
                addResults(results);
                activity.pageIndex = 1 + activity.pageIndex;
            }
        }
    }

    @Override
    protected final void onPreExecute()
    {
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
