/*
 * Runs offline download on a background thread: builds one DownloadItem per enabled section plus
 * favorites, then handles them in order. For each it fetches image URLs, drops cached ones,
 * submits one task per image to DownloadExecutor's pool and blocks on a shared lock until the last
 * task calls execute(), cancelAll wakes it, or a per-image timeout passes. Progress goes to the
 * listener, which must be set before start.
 */
package com.peldevo.pad.offlinedownload;

import android.os.Process;

import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 离线下载管理
 *
 */
public final class OfflineDownloader extends Thread implements
        OfflineTaskCallback {

    private static final int DOWNLOAD_RATE = 3;
    private static OfflineDownloader instance;
    private static DownloadExecutor manager;
    /**
     * Static, so it reflects whichever instance is running; run() sets it once items exist and
     * clears it at the end.
     */
    private static boolean running = false;
    /**
     * Monitor the run thread waits on while an item's tasks run; wakeWaiter notifies it.
     */
    private static Object lock = new Object();

    private ArrayList items;
    private boolean cancelled = false;
    private boolean stopRequested = false;

    private OfflineDownloader() {
        cancelled = false;
    }

    /**
     * While no run is active each call builds a new downloader and, if cancelAll nulled the pool,
     * a new three-thread pool; during a run it returns the running instance.
     */
    public static OfflineDownloader getInstance() {
        if (instance == null || !running) {
            instance = new OfflineDownloader();
        }
        if (manager == null || !running) {
            if (DownloadExecutor.instance == null) {
                DownloadExecutor.instance = new DownloadExecutor();
            }
            if (DownloadExecutor.executor == null) {
                DownloadExecutor.executor = (ThreadPoolExecutor) Executors
                        .newFixedThreadPool(DOWNLOAD_RATE);
            }
            manager = DownloadExecutor.instance;
        }

        return instance;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * 设置后不再检查网络状态，继续下载
     */
    public void requestStop() {
        stopRequested = true;
    }

    public ArrayList getItems() {
        if (items == null) {
            return null;
        }
        return new ArrayList(items);
    }

    /**
     * Marks the first item with matching id and section type canceled unless it already succeeded,
     * and tells the listener; its queued tasks then skip their downloads, and the loop skips it if
     * not yet reached.
     */
    public void cancelSection(Section section) {
        for (int i = 0; i < items.size(); i++) {
            DownloadItem downloadItem = (DownloadItem) items.get(i);
            Section itemSection = downloadItem.section;
            if (section.getId() == itemSection.getId()
                    && section.getSectionType() == itemSection.getSectionType()) {
                if (downloadItem.status != DownloadStatusHelper.STATUS_SINGLE_SUCCESS) {
                    downloadItem.status = DownloadStatusHelper.STATUS_SINGLE_CACELED;
                    downloadItem.total = 0;
                    if (listener != null) {
                        listener.onItemStatus(downloadItem, true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Sets the flag, discards the pool with its queued and running tasks, and wakes the run thread
     * if it waits on an item. run() also calls this on reaching the end of the list.
     */
    public void cancelAll() {
        cancelled = true;

        if (DownloadExecutor.executor != null) {
            DownloadExecutor.executor.shutdownNow();
            DownloadExecutor.executor = null;
        }

        wakeWaiter();
    }

    @Override
    public void run() {
        Process
                .setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // #1 Initialize
        listener.onStart();

        SectionManager manager = SectionManager.getInstance();
        ArrayList itemList = new ArrayList();

        ArrayList allSections = manager.getSections();
        for (int i = 0; i < allSections.size(); i++) {
            Section section = (Section) allSections.get(i);
            // Only sections with picture download enabled become items, each starting at
            // STATUS_DEFAULT; one already matched by SectionManager.containsTitle is not added
            // again.
            if (section.isEnablePictureDownload()) {
                DownloadItem item = new DownloadItem();
                item.section = section;
                item.status = DownloadStatusHelper.STATUS_DEFAULT;
                if (!SectionManager.containsTitle(itemList, section)) {
                    itemList.add(item);
                }
            }
        }

        // Favorites are appended last when the preference is on, without the duplicate check.
        if (ConfigPrefs.isFavOfflineDownload()) {
            Section favoriteSection = SectionFactory.getFavoriteSection();
            DownloadItem item = new DownloadItem();
            item.section = favoriteSection;
            item.status = DownloadStatusHelper.STATUS_DEFAULT;
            itemList.add(item);
        }

        items = itemList;

        // #2 Get Remote Resources
        if (items.size() > 0) {
            listener.onItemCount(items.size());
            running = true;

            ImageCache imageCache = ImageCache.getInstance();
            // #3 Fetch Each Section
            int i = 0; // final index

            while (!isCancelled()) {
                // && binds tighter than ||: the loop stops when offline with no stop requested, or
                // when the index leaves the list, which is how a full pass ends.
                if (!stopRequested && !NetworkUtil.isNetworkConnected() || i < 0
                        || i >= items.size()) {
                    cancelAll();
                    break;
                }
                DownloadItem item = (DownloadItem) items.get(i);

                if (item.status == DownloadStatusHelper.STATUS_SINGLE_CACELED) {
                    i++;
                    continue;
                }

                listener.onImageIndex(item, i);

                // #3.1 Get Image List
                item.status = DownloadStatusHelper.INITIALIZING;
                item.listener = listener;
                listener.onItemStatus(item, true);
                // URLs arrive as a set, so duplicates collapse; the cover image joins it, then
                // null, empty and already cached URLs are dropped.
                HashSet rawUrls = ImageHelper.collectImageUrls(SectionLoader
                        .fetchSectionData(item.section));

                ArrayList validUrls = new ArrayList();
                if (item.section.getCoverItemImage() != null) {
                    rawUrls.add(item.section.getCoverItemImage());
                }
                for (Iterator iter = rawUrls.iterator(); iter.hasNext();) {
                    String rawUrloriginal = (String) iter.next();
                    if (rawUrloriginal == null) {
                        continue;
                    }
                    if (rawUrloriginal.equals("")) {
                        continue;
                    }
                    if (!imageCache.isFileCached(rawUrloriginal)) {
                        validUrls.add(rawUrloriginal);
                    }
                }

                // cancelSection may run on another thread during the fetch; then nothing is
                // submitted and the item keeps its canceled status.
                if (item.status == DownloadStatusHelper.STATUS_SINGLE_CACELED) {
                    validUrls.clear();
                } else {
                    item.status = DownloadStatusHelper.STATUS_IMG_ADDED;
                }

                listener.onItemStatus(item, true);

                // #3.2 Create & Submit Tasks
                if (validUrls.size() > 0) {
                    item.total = validUrls.size();
                    item.createImageTasks(validUrls);
                    item.callback = this;
                    item.status = DownloadStatusHelper.STATUS_STARTIMAGE_DOWNLOAD;
                    boolean success = DownloadExecutor.submitItem(item);
                    if (!success) {
                        // A failed submission marks the item failed and replaces the pool,
                        // interrupting anything already queued; the loop then moves on.
                        item.status = DownloadStatusHelper.STATUS_SINGLE_FAIL;
                        DownloadExecutor.restartExecutor();
                        listener.onItemStatus(item, true);
                    } else {
                        item.status = DownloadStatusHelper.STATUS_STARTIMAGE_DOWNLOAD;
                        listener.onItemStatus(item, true);
                        synchronized (lock) {
                            try {
                                // Waits up to 15 seconds per image, e.g. 4 images allow 60000 ms;
                                // execute() or cancelAll ends it early.
                                lock.wait(item.total * 15000);
                                // More than two images outstanding abandons the item: total 10
                                // with 7 processed leaves 3, so it is canceled and the pool
                                // restarted; with 8 processed it counts as finished.
                                if (item.total - item.processed > 2) {
                                    item.status = DownloadStatusHelper.STATUS_SINGLE_CACELED;
                                    DownloadExecutor.restartExecutor();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // finishTask may already have set canceled when under a third succeeded;
                        // that status is kept.
                        if (item.status != DownloadStatusHelper.STATUS_SINGLE_CACELED) {
                            item.status = DownloadStatusHelper.STATUS_SINGLE_SUCCESS;
                        }
                        listener.onItemStatus(item, true);
                    }
                } else {
                    // Nothing to download, because all were cached or none were found, counts as
                    // success unless canceled.
                    if (item.status != DownloadStatusHelper.STATUS_SINGLE_CACELED) {
                        item.status = DownloadStatusHelper.STATUS_SINGLE_SUCCESS;
                    }
                    listener.onItemStatus(item, true);
                }
                listener.onItemUpdate(item);

                i++;
            }

            // Only matters when the loop stopped inside the list: going offline at index 2 of 5
            // marks items 2, 3 and 4 canceled; after a full pass it does nothing.
            markRemainingCanceled(i);

            running = false;
            // Clearing both flags lets getInstance build a fresh downloader for the next run.
            cancelled = false;

            listener.onEnd();
        } else {
            // With no items the listener sees only onStart then onEnd, and running is never set.
            listener.onEnd();
        }
    }

    private void markRemainingCanceled(int i) {
        if (i < 0 || i >= items.size()) {
            return;
        }
        for (int j = i; j < items.size(); j++) {
            ((DownloadItem) items.get(j)).status = DownloadStatusHelper.STATUS_SINGLE_CACELED;
        }
    }

    /**
     * notify wakes a single waiter, which is the run thread when it is blocked on an item.
     */
    private static void wakeWaiter() {
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void execute() {
        wakeWaiter();
    }

    private OfflineDownloadListener listener;

    public void setListener(OfflineDownloadListener listener) {
        this.listener = listener;
    }

}
