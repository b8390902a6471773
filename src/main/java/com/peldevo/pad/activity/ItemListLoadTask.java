package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.peldevo.pad.api.AppDataApi;
import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Section;

final class ItemListLoadTask extends AsyncTask {

    final ItemListActivity activity;

    protected final Object doInBackground(Object params[]) {
        return loadItems();
    }

    protected final void onPostExecute(Object result) {
        // The refresh is skipped when no section data exists yet.
        if (activity.currentSectionData != null)
            activity.onFirstPageRefreshed();
    }


    public ItemListLoadTask(ItemListActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Runs on the background thread. Ads are fetched, then inserted only into non-empty section data;
     * otherwise needsSync is set.
     */
    private Boolean loadItems() {
        AppDataApi.fetchAdvertisement();
        Section section = App.getInstance().getCurrentSection();
        if (activity.currentSectionData != null && activity.currentSectionData.getItemCount() > 0) {
            SectionLoader.insertAds(section, activity.currentSectionData);
        } else {
            activity.needsSync = true;
        }
        return true;
    }
}
