/*
 * Fetches recommended articles for an Item and shows them on the DetailView the task was created
 * with.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.peldevo.pad.api.StatusApi;
import com.peldevo.pad.model.Item;

import java.lang.ref.WeakReference;

final class RecommendLoadTask extends AsyncTask {
    private Item item;
    /**
     * Held weakly so a pending request does not keep the view alive; if the view has been
     * collected, the result is dropped.
     */
    private WeakReference viewRef;

    public RecommendLoadTask(DetailView detailview, Item item) {
        super();
        viewRef = new WeakReference(detailview);
        this.item = item;
    }

    protected final Object doInBackground(Object params[]) {
        return StatusApi.fetchRecommendation(item.getItemId());
    }

    protected final void onPostExecute(Object result) {
        String recommendation = (String) result;
        DetailView detailview = (DetailView) viewRef.get();
        // The Item is updated only when the view still exists, is a DetailArticleView and the
        // result is non-empty.
        if (detailview != null && !TextUtils.isEmpty(recommendation)
                && (detailview instanceof DetailArticleView)) {
            item.setRecommendArticles(recommendation);
            ((DetailArticleView) detailview).setRecommendArticles();
        }
    }
}
