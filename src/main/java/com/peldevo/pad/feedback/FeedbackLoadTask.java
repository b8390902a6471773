/*
 * Loads one page of feedback off the main thread for FeedbackListActivity and applies it on the
 * main thread. loadFeedbacks asks for the first page when the adapter is empty and otherwise for
 * the page after the last loaded entry; a BaseException is kept in error for onPostExecute.
 * onPostExecute then reports the error, appends and expands the new groups, or shows that nothing
 * more exists, and resets the footer that the activity disabled on tap.
 */
package com.peldevo.pad.feedback;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.peldevo.pad.base.BaseException;

import java.util.ArrayList;

final class FeedbackLoadTask extends AsyncTask
{
    /**
     * Set on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private BaseException error = null;
    final FeedbackListActivity activity;

    FeedbackLoadTask(FeedbackListActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        return loadFeedbacks();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        ArrayList resultlist = (ArrayList) result;
        if (error != null)
        {
            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
            // The error text replaces the loading placeholder only when nothing has been loaded
            // yet.
            if (activity.adapter.getGroupCount() == 0)
            {
                activity.emptyText.setText(error.getMessage());
                activity.emptyProgress.setVisibility(View.GONE);
            }
            error = null;
            activity.footerText.setText(R.string.footer_more);
            activity.footerProgress.setVisibility(View.GONE);
            activity.footerView.setEnabled(true);
        } else
        {
            // A null result from a parse failure is handled like an empty page.
            if (resultlist != null && resultlist.size() > 0)
            {
                FeedbackLoadTask.this.activity.footerText.setText(R.string.footer_more);
                FeedbackLoadTask.this.activity.footerProgress.setVisibility(View.GONE);
                FeedbackLoadTask.this.activity.footerView.setEnabled(true);

                FeedbackLoadTask.this.activity.adapter.addItems(resultlist);
                // Every group is expanded, earlier ones included, because group clicks are
                // consumed and the user cannot expand them.
                for (int i = 0; i < FeedbackLoadTask.this.activity.adapter.getGroupCount(); i ++)
                FeedbackLoadTask.this.activity.listView.expandGroup(i);
            } else
            {
                // Reached for an empty page or a null parse result. With no groups the empty view
                // says there is no content; otherwise the end is reached, so the footer is hidden
                // and cannot request again.
                if (FeedbackLoadTask.this.activity.adapter.getGroupCount() == 0)
                {
                    activity.emptyText.setText(R.string.no_content);
                    activity.emptyProgress.setVisibility(View.GONE);
                } else
                {
                    activity.footerView.setVisibility(View.GONE);
                    activity.showToast(R.string.add_null);
                }
            }
        }
    }

    @Override
    protected void onPreExecute()
    {
        // The footer shows a progress state until onPostExecute resets it.
        activity.footerText.setText("获取数据");
        activity.footerProgress.setVisibility(View.VISIBLE);
    }

    private ArrayList loadFeedbacks()
    {
        ArrayList result = null;
        try
        {
            if (activity.adapter.getGroupCount() == 0) // 首次取数据
            {
                result = FeedbackApi.fetchFeedbacks("", "");
            } else
            // 加载更多
            {
                // The id of the last loaded group becomes maxid, so the server returns the page
                // after it.
                String maxId = activity.adapter.getGroupItem(activity.adapter.getGroupCount() - 1).id;
                result = FeedbackApi.fetchFeedbacks(maxId, "");
            }
        } catch (BaseException e)
        {
            error = e;
        }
        return result;
    }

}
