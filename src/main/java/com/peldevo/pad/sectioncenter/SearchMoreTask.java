/*
 * Runs one page of section search for the fragment and merges the returned page into the
 * fragment's shared results list. fragment.page picks the mode. Page 0 is a fresh search shown
 * under a cancelable progress dialog. Later pages show the footer spinner instead. page advances
 * only after a non-empty first page or a later page of at least 10 items, so the next footer tap
 * asks for the following page.
 */
package com.peldevo.pad.sectioncenter;

import android.app.Dialog;
import android.os.AsyncTask;

import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionApi;
import com.peldevo.pad.base.BaseException;

import java.util.List;

final class SearchMoreTask extends AsyncTask
{

    SearchMoreTask(SubscriptionSearchFragment subscriptionsearchfragment)
    {
        super();
        fragment = subscriptionsearchfragment;
    }

    /**
     * The keyword is kept for the failure toast, and an exception is stored in error with a null
     * return, so onPostExecute can tell a failure from a success.
     */
    private List search(String params[])
    {
        keyword = params[0];
        List results;
        try
        {
            results = SectionApi.searchSections(params[0], fragment.page);
        }
        catch(BaseException baseexception)
        {
            error = baseexception;
            return null;
        }
        return results;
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
        // After onDestroyView sets activity to null, the fragment's views are no longer touched.
        if(fragment.activity == null)
        {
            return;
        }
        if(fragment.page == 0)
        {
            dialog.dismiss();
            if(error == null && results != null && results.size() != 0)
            {
                fragment.page = 1 + fragment.page;
                fragment.results.addAll(results);
                fragment.adapter.notifyDataSetChanged();
                // A page with fewer than 10 items is taken as the last one, so the load-more
                // footer is hidden; for example 7 results hide it and 10 show it.
                if(results.size() < 10)
                {
                    fragment.footerView.setVisibility(8);
                } else
                {
                    fragment.footerView.setVisibility(0);
                }
            } else
            {
                // A failure and an empty result both produce a toast with the keyword placed
                // between two string resources.
                SubscriptionCenterActivity subscriptioncenteractivity = fragment.activity;
                String message = (new StringBuilder(String.valueOf(fragment.getResources().getString(R.string.add_result_title)))).append(keyword).append(fragment.getResources().getString(R.string.add_result_footer)).toString();
                subscriptioncenteractivity.showToast(message);
            }
        } else
        {
            fragment.footerProgress.setVisibility(8);
            // A failed page counts as an empty one.
            if(results == null) results = new java.util.ArrayList();
            if(results.size() < 10)
            {
                fragment.footerView.setVisibility(8);
                fragment.activity.showToast(R.string.add_null);
            } else
            {
                fragment.page = 1 + fragment.page;
                fragment.footerView.setVisibility(0);
            }
            fragment.results.addAll(results);
            fragment.adapter.notifyDataSetChanged();
            return;
        }
    }

    @Override
    protected final void onPreExecute()
    {
        if(fragment.page == 0)
        {
            dialog = fragment.activity.showProgressDialog(fragment.getResources().getString(R.string.add_search), new SearchMoreCancelListener(this));
        } else
        {
            fragment.footerProgress.setVisibility(0);
        }
        super.onPreExecute();
    }

    final SubscriptionSearchFragment fragment;
    private String keyword;
    private BaseException error;
    Dialog dialog;
}
