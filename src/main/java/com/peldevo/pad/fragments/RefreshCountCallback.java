/*
 * Keeps the refresh type chosen when a count task was started and forwards the task's count,
 * together with that type, to HomeSectionFragment.onSyncResult.
 */
package com.peldevo.pad.fragments;

final class RefreshCountCallback implements com.peldevo.pad.task.CountCallback {
    final HomeSectionFragment owner;
    private final int refreshType;

    RefreshCountCallback(HomeSectionFragment homeSectionFragment, int refreshType) {
        owner = homeSectionFragment;
        this.refreshType = refreshType;
    }

    @Override
    public final void onCountResult(int count) {
        owner.onSyncResult(refreshType, count);
    }
}
