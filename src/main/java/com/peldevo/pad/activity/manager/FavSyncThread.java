/*
 * Runs the favorites sync for FavSyncService at background priority. When a network is connected,
 * it calls syncFavorites with true and then with false. It reloads the current user's favorites
 * only if the service's syncPending is set, and ignores a BaseException from that reload. In every
 * case it then stops the service and calls onSyncFinished, in that order.
 */
package com.peldevo.pad.activity.manager;

import android.os.Process;

import com.peldevo.pad.api.FavoriteApi;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.NetworkUtil;

final class FavSyncThread extends Thread {

    final FavSyncService service;

    FavSyncThread(FavSyncService favSyncService) {
        this.service = favSyncService;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (NetworkUtil.isNetworkConnected()) {
            FavoriteApi.syncFavorites(true);
            FavoriteApi.syncFavorites(false);
            try {
                if (this.service.syncPending) {
                    FavoriteApi.loadFavorites(AccountUtil
                            .getCurrentUserId());
                }
            } catch (BaseException be) {
                // ignore
            }
        }
        this.service.stopSelf();
        this.service.onSyncFinished();
    }

}
