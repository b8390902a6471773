/*
 * Binder handed to clients of OfflineDownloadService; it forwards start and cancel requests to the
 * service's downloader and exposes progress fields for display.
 */
package com.peldevo.pad.offlinedownload;

import android.os.Binder;

import com.peldevo.pad.model.Section;

import java.util.ArrayList;

final class OfflineDownloadBinder extends Binder {

    final OfflineDownloadService service;
    /**
     * These fields are only read in this class, through the getters below, and keep their defaults
     * until assigned elsewhere.
     */
    int maxProgress;
    String statusText;
    int progressValue;
    DownloadItem currentItem;

    OfflineDownloadBinder(OfflineDownloadService offlineDownloadService) {
        service = offlineDownloadService;
    }

    /**
     * Starts only when a downloader exists and is not running. createNotification() runs before the
     * thread starts.
     */
    public final void startDownload() {
        if (service.downloader != null && !service.downloader.isRunning()) {
            service.createNotification();

            service.downloader.start();
            // The service's static running flag is set only after start() returns.
            OfflineDownloadService.running = true;
        }
    }

    /**
     * True when no downloader exists or when the downloader reports it is running.
     */
    public final boolean isIdle() {
        return service.downloader == null || service.downloader.isRunning();
    }

    public final void cancelSection(Section section) {
        if (service.downloader != null) {
            service.downloader.cancelSection(section);
        }
    }

    public final void cancelAll() {
        if (service.downloader != null) {
            service.downloader.cancelAll();
        }
    }

    public final int getProgress() {
        return progressValue;
    }

    public final int getMaxProgress() {
        return maxProgress;
    }

    public final String getStatusText() {
        return statusText;
    }

    public final DownloadItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Returns the downloader's copy of its list, or null before run() has built it; a downloader
     * must exist.
     */
    public final ArrayList getItems() {
        return service.downloader.getItems();
    }

}
