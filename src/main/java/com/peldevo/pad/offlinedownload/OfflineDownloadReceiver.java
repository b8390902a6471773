/*
 * Broadcast receiver bound to one detail activity that hands each received action string to its
 * handleStatus, always passing true as the second argument.
 */
package com.peldevo.pad.offlinedownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class OfflineDownloadReceiver extends BroadcastReceiver {

    final OfflineDownloadDetailActivity activity;

    OfflineDownloadReceiver(OfflineDownloadDetailActivity offlineDownloadDetailActivity) {
        activity = offlineDownloadDetailActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        activity.handleStatus(action, true);
    }
}
