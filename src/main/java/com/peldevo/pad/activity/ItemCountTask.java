/*
 * Fetches an Item's comment counts off the UI thread and hands the array to a CountCallback on the
 * UI thread.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.peldevo.pad.api.CommentApi;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Item;

public final class ItemCountTask extends AsyncTask {

    private CountCallback callback;
    private Item item;

    public ItemCountTask(Item item, CountCallback callback) {
        this.item = item;
        this.callback = callback;
    }

    protected final Object doInBackground(Object params[]) {
        return fetchCounts();
    }

    protected final void onPostExecute(Object result) {
        int counts[] = (int[]) result;
        callback.onCountsLoaded(counts);
    }

    /**
     * Returns null when item is null or when CommentApi throws, and the callback receives that
     * null unchanged.
     */
    private int[] fetchCounts() {
        int counts[] = null;
        if (item != null)
            try {
                counts = CommentApi.getCommentCounts(item);
            } catch (BaseException baseexception) {
            }
        return counts;
    }
}
