/*
 * Receives the outcome of the fragment's first section load: loaded data is stored on the fragment
 * and shown, while onDataChanged leaves the empty view as a tap-to-refresh message with the
 * spinner hidden.
 */
package com.peldevo.pad.fragments;

import android.view.View;

import com.peldevo.pad.model.SectionData;

final class SectionLoadCallback implements SectionDataCallback {
    final HomeSectionFragment owner;

    SectionLoadCallback(HomeSectionFragment homeSectionFragment) {
        owner = homeSectionFragment;
    }

    @Override
    public final void onSectionDataLoaded(SectionData sectionData) {
        owner.sectionData = sectionData;
        owner.showSection();
    }

    @Override
    public final void onDataChanged() {
        owner.emptyText.setText("暂无内容，点击刷新");
        owner.emptyProgress.setVisibility(View.GONE);
    }
}
