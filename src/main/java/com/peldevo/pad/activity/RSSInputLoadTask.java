/*
 * Loads RSS feed groups in the background and shows them through an RssSectionAdapter on the RSS
 * input screen. The task takes two activity references: the first owns the list or grid view and
 * the adapter field, and the second shows the progress dialog and the toasts. A failed fetch keeps
 * the AppException or BaseException and yields null. The dialog shown in onPreExecute is dismissed
 * first in onPostExecute.
 */
package com.peldevo.pad.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.RssSectionAdapter;
import com.peldevo.pad.api.SectionGroupApi;
import com.peldevo.pad.base.AppException;
import com.peldevo.pad.base.BaseException;

import java.util.ArrayList;

final class RSSInputLoadTask extends AsyncTask {



    public RSSInputLoadTask(RSSInputActivity rssActivity, RSSInputActivity rssInputActivity) {
        serverError = null;
        apiError = null;
        dialog = null;
        activity = rssActivity;
        context = rssInputActivity;
    }

    private ArrayList fetchFeeds() {
        ArrayList groups;
        groups = null;
        try {
            groups = (ArrayList) SectionGroupApi.fetchFeedGroups();
            if (groups != null)
                return groups;
            else
                return null;
        } catch (AppException appexception) {
            serverError = appexception;
        } catch (BaseException baseexception) {
            apiError = baseexception;
        }
        groups = null;

        return groups;
    }

    protected final Object doInBackground(Object params[]) {
        return fetchFeeds();
    }

    protected final void onPostExecute(Object result) {
        ArrayList groups = (ArrayList) result;
        context.dismissDialog(dialog);
        if (serverError != null) {
            String code = serverError.getCode();
            // Only an AppException with code "10001" shows its detail; since a failed fetch
            // returns null, the no-content toast below follows as well.
            if ("10001".equals(code)) {
                context.showToast(serverError.getDetail());
            }
        }
        if (groups != null && !groups.isEmpty()) {
            activity.sectionAdapter = new RssSectionAdapter(context, groups);
            // The list view takes precedence; the grid view gets the adapter only when no list
            // view exists.
            if (activity.listView != null) {
                activity.listView.setAdapter(activity.sectionAdapter);
            } else if (activity.gridView != null) {
                activity.gridView.setAdapter(activity.sectionAdapter);
            }
        } else {
            context.showToast(R.string.no_content);
        }
    }

    protected final void onPreExecute() {
        dialog = context.showProgressDialog(context.getResources().getString(R.string.loading), new android.content.DialogInterface.OnCancelListener() {

            public final void onCancel(DialogInterface dialoginterface) {
                // Cancelling the progress dialog cancels the task with interruption, so AsyncTask
                // calls onCancelled instead of onPostExecute.
                cancel(true);
            }
        });
    }

    final RSSInputActivity activity;
    private RSSInputActivity context;
    private AppException serverError;
    private BaseException apiError;
    private Dialog dialog;

}
