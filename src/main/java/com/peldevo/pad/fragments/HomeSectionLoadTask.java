/*
 * Loads one Section through SectionLoader in doInBackground. onPostExecute then stores the result
 * and the owner's section in App before telling the callback. The loaded data passes between the
 * two threads through the sectionData field, which only the background step writes.
 */
package com.peldevo.pad.fragments;

import android.os.AsyncTask;

import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;

/**
 * Loads section data off the UI thread and reports the result on the UI thread through the
 * callback.
 */
final class HomeSectionLoadTask extends AsyncTask<Object, Object, Boolean> {
    final HomeSectionFragment owner;
    private SectionData sectionData;
    private Section section;
    private SectionDataCallback callback;

    @Override
    protected Boolean doInBackground(Object... params) {
        return loadSection();
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        // Runs on success and failure alike. On failure sectionData is still null, so App's
        // current data is cleared.
        owner.app.setCurrentSectionData(sectionData);
        owner.app.setCurrentSection(owner.section);
        // bool comes from loadSection and is never null, so unboxing here cannot throw. True hands
        // over the data; false only signals a change.
        if (bool) {
            callback.onSectionDataLoaded(sectionData);
        } else {
            callback.onDataChanged();
        }
    }

    public HomeSectionLoadTask(HomeSectionFragment homeSectionFragment, Section section, SectionDataCallback callback) {
        super();
        owner = homeSectionFragment;
        this.section = section;
        this.callback = callback;
    }

    /**
     * Returns true only when the loader returns data with a non-null item list. A BaseException is
     * logged and counts as failure, while other exceptions propagate.
     */
    private Boolean loadSection() {
        boolean back = false;
        try {
            SectionData loadSection = SectionLoader.getSectionData(section);
            // A result with a null item list counts as failure and leaves sectionData null.
            if (loadSection != null && loadSection.getItems() != null) {
                sectionData = loadSection;
                back = true;
            }
        } catch (BaseException ex) {
            ex.printStackTrace();
        }
        return back;
    }

}
