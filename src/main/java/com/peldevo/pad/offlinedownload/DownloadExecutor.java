/*
 * Keeps the static thread pool that runs image downloads; OfflineDownloader creates it, submits
 * each item's tasks through submitItem, restarts it when abandoning an item and nulls it on
 * cancel.
 */
package com.peldevo.pad.offlinedownload;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public final class DownloadExecutor {

    static DownloadExecutor instance;
    static ThreadPoolExecutor executor;

    /**
     * Does nothing while the pool is null; otherwise shutdownNow interrupts queued and running
     * tasks and a fresh three-thread pool replaces it.
     */
    public static void restartExecutor() {
        if (executor != null) {
            executor.shutdownNow();
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
        }
    }

    /**
     * Returns false when the pool is shut down or null; tasks queued before that failure are not
     * withdrawn. Null entries are skipped.
     */
    public static boolean submitItem(DownloadItem item) {
        ArrayList images = item.images;
        boolean submitSuccessfully;
        try {
            for (int i = 0; i < images.size(); i++) {
                ImageDownloadTask task = (ImageDownloadTask) images.get(i);
                if (task != null) {
                    executor.execute(task);
                }
            }
            submitSuccessfully = true;
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            submitSuccessfully = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            submitSuccessfully = false;
        }

        return submitSuccessfully;
    }
}
