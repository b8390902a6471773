/*
 * Loads older items of the current section for DetailActivity and then moves to the next article.
 * activity.noMore is set while the task runs and cleared in onPostExecute and in both onCancelled
 * methods. A cancelable progress dialog covers the load. SectionLoader.loadOlderItems fills the
 * activity's sectionData, after which the ad-free item list replaces activity.items.
 */
package com.peldevo.pad.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.SectionType;

final class LoadNextPageTask extends AsyncTask {
    final DetailActivity activity;
    BaseException exception;
    Dialog dialog;

    LoadNextPageTask(DetailActivity detailactivity) {
        super();
        dialog = null;
        activity = detailactivity;
    }

    protected final Object doInBackground(Object params[]) {
        return loadNextPage();
    }

    /**
     * On platforms that have onCancelled(Object), AsyncTask calls this one, and because it does
     * not call super, the no-argument version below does not also run there. If the load had
     * already succeeded, items are refreshed with getItems() rather than getItemsWithOutAd().
     */
    protected final void onCancelled(Object result) {
        Boolean loaded = (Boolean) result;
        activity.noMore = false;
        if (loaded != null && loaded.booleanValue()
                && activity.sectionData != null)
            activity.items = activity.sectionData.getItems();
    }

    protected final void onPostExecute(Object result) {
        Boolean loaded = (Boolean) result;
        activity.noMore = false;
        activity.dismissDialog(dialog);
        // A thrown exception shows its message. Otherwise a non-favorite section, or a load that
        // reported true, goes on, and a favorite section whose load reported false gets its own
        // message.
        if (exception != null)
            activity.showToast(exception.getMessage());
        else if (activity.section.getSectionType() != SectionType.LOCAL_FAVORITE
                && activity.section.getSectionType() != SectionType.CLOUD_FAVORITE
                || loaded.booleanValue()) {
            if (!loaded.booleanValue())
                activity.showToast(R.string.loading_next_fail);
            else {
                activity.items = activity.sectionData.getItemsWithOutAd();
                // A next article exists only if currentIndex + 1 falls inside the new list.
                // Example: currentIndex 19 with 30 items gives 20 < 30, so the pager is refreshed
                // and the next article loads. If there are still only 20 items, the "no more
                // content" toast is shown.
                if (activity.currentIndex + 1 < activity.items.size()) {
                    if (activity.viewHolder != null) {
                        activity.viewHolder.setItems(activity.items);
                        activity.viewHolder.notifyDataSetChanged();
                    }
                    activity.loadNextArticle();
                } else {
                    activity.showToast(R.string.no_more_content);
                }
            }
        } else
            activity.showToast(R.string.no_more_favorite_items);
    }

    /**
     * SectionLoader fills activity.sectionData in place; the Boolean only says whether the call
     * threw.
     */
    private Boolean loadNextPage() {
        try {
            SectionLoader.loadOlderItems(activity.section,
                    activity.sectionData);
        } catch (BaseException baseexception) {
            exception = baseexception;
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    protected final void onCancelled() {
        activity.noMore = false;
    }

    protected final void onPreExecute() {
        // noMore marks a load in progress, and each of onPostExecute and both onCancelled methods
        // sets it back to false.
        activity.noMore = true;
        String message = "\u52A0\u8F7D\u4E0B\u4E00\u9875\u6570\u636E\uFF01";
        DialogInterface.OnCancelListener oncancellistener = new DialogInterface.OnCancelListener() {

            public final void onCancel(
                    DialogInterface dialoginterface) {
                cancel(true);
            }
        };
        dialog = activity.showProgressDialog(message, oncancellistener);
    }
}
