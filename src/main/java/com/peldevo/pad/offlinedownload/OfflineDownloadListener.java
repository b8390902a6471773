/*
 * Callbacks OfflineDownloader fires from its thread during a run; ImageDownloadTask also sends
 * onItemStatus, with notify false, from pool threads.
 */
package com.peldevo.pad.offlinedownload;

/**
 * 离线下载监听器
 *
 */
public interface OfflineDownloadListener {

    void onStart();

    void onItemCount(int itemCount);

    void onItemUpdate(DownloadItem item);

    void onItemStatus(DownloadItem item, boolean notify);

    void onImageIndex(DownloadItem item, int index);

    void onEnd();
}
