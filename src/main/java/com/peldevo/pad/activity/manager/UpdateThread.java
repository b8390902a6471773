/*
 * Housekeeping pass for UpdateService, run at background priority. It flushes behavior records
 * when connected, removes stale section files, trims the image cache, releases the image cache,
 * saves the monitor data for the current sections and releases SectionManager. Finally it stops
 * the service and calls onUpdateFinished. saveMonitor reads the sections, so it must come before
 * SectionManager.release.
 */
package com.peldevo.pad.activity.manager;

import android.os.Process;

import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.util.NetworkUtil;

final class UpdateThread extends Thread {

    final UpdateService service;

    UpdateThread(UpdateService updateService) {
        this.service = updateService;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (NetworkUtil.isNetworkConnected()) {
            BehaviorCollector.flushRecords();
        }
        AppStorage.removeStaleSectionFiles();
        // A full cache gets the age-based deletion with argument 2. Otherwise clearOldImages does
        // the trimming.
        if (AppStorage
                .isImageCacheFull(this.service.getApplicationContext())) {
            AppStorage.deleteImagesOlderThan(this.service.getApplicationContext(), 2);
        } else {
            AppStorage.clearOldImages(this.service.getApplicationContext());
        }
        ImageCache.getInstance().release();
        AppStorage.saveMonitor(SectionManager.getInstance()
                .getSections(), this.service.getApplicationContext());
        SectionManager.release();
        this.service.stopSelf();
        this.service.onUpdateFinished();
    }

}
