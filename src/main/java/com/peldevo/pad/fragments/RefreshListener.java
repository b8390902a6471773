/*
 * Turns a pull gesture on the fragment's list into a section refresh: a pull from the top asks for
 * type 1, and any other pull asks for type 2.
 */
package com.peldevo.pad.fragments;

final class RefreshListener implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener {
    final HomeSectionFragment owner;

    RefreshListener(HomeSectionFragment homeSectionFragment) {
        owner = homeSectionFragment;
    }

    @Override
    public final void onRefresh() {
        if (owner.pullToRefreshList.hasPullFromTop()) {
            owner.refreshSection(1);
        } else {
            owner.refreshSection(2);
        }
    }
}
