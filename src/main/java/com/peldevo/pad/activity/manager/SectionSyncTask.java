/*
 * Job queued by SyncAndUpdateService. When a network is connected, it syncs the section list,
 * syncs accounts if a user is logged in, and then queues section refreshes. updateMode 1 refreshes
 * every section; any other mode refreshes only sections marked to update. Offline it does nothing,
 * and ServiceTask still counts it as finished.
 */
package com.peldevo.pad.activity.manager;

import com.peldevo.pad.api.AccountApi;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.NetworkUtil;

public final class SectionSyncTask extends ServiceTask {

    private int updateMode;
    final SyncAndUpdateService service2;

    public SectionSyncTask(SyncAndUpdateService service,
            int updateMode) {
        super(service);
        this.service2 = service;
        this.updateMode = updateMode;
    }

    @Override
    protected final void runTask() {
        if (NetworkUtil.isNetworkConnected()) {
            service2.syncSectionList();
            if (AccountUtil.isLoggedIn()) {
                AccountApi.syncAccounts();
            }
            // The refreshes are enqueued while this job still holds its own pending count, so the
            // count cannot reach zero between this job and the first refresh.
            if (updateMode == 1) {
                service2.updateAllSections();
            } else {
                service2.updateDueSections();
            }
        }
    }

}
