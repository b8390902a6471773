/*
 * Tapping the empty placeholder resets it to its loading text and spinner, then asks the owning
 * fragment for a type 1 refresh, retrying the load.
 */
package com.peldevo.pad.fragments;

import android.view.View;

final class EmptyClickListener implements android.view.View.OnClickListener {
    final HomeSectionFragment owner;

    EmptyClickListener(HomeSectionFragment homeSectionFragment) {
        owner = homeSectionFragment;
    }

    @Override
    public final void onClick(View view) {
        owner.emptyText.setText("加载中...");
        owner.emptyProgress.setVisibility(View.VISIBLE);
        owner.refreshSection(1);
    }
}
