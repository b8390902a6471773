package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.peldevo.pad.api.CommentApi;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Item;

/**
 * Fetches comment counts for an item. The callback always runs, receiving null when item is null
 * or the request throws.
 */
public final class ItemCountTask extends AsyncTask {

    private CountCallback callback;
    private Item item;

    public ItemCountTask(Item item1, CountCallback countcallback) {
        item = item1;
        callback = countcallback;
    }

    protected final Object doInBackground(Object aobj[]) {
        return fetchCounts();
    }

    protected final void onPostExecute(Object obj) {
        int ai[] = (int[]) obj;
        callback.onCountsLoaded(ai);
    }

    private int[] fetchCounts() {
        int ai[] = null;
        if (item != null)
            try {
                ai = CommentApi.getCommentCounts(item);
            } catch (BaseException baseexception) {
            }
        return ai;
    }
}
