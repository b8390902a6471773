package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.peldevo.pad.api.AppDataApi;
import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;

final class ItemListLoadTask extends AsyncTask {

    final ItemListActivity activity;

    protected final Object doInBackground(Object params[]) {
        return loadItems();
    }

    protected final void onPostExecute(Object result) {
        // The refresh is skipped when no adapter exists yet.
        if (activity.adapter != null)
            activity.refreshFirstPage();
    }


    public ItemListLoadTask(ItemListActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Runs on the background thread. Ads are fetched, then inserted only into a non-empty adapter;
     * otherwise needsSync is set.
     */
    private Boolean loadItems() {
        AppDataApi.fetchAdvertisement();
        Section section = App.getInstance().getCurrentSection();
        if (activity.adapter != null && activity.adapter.getItemCount() > 0) {
            try {
                SectionLoader.insertAds(section, activity.adapter);
            } catch (BaseException baseexception) {
                // Insertion failures are only logged, and the task still returns true.
                baseexception.printStackTrace();
            }
        } else {
            activity.needsSync = true;
        }
        return true;
    }
}
