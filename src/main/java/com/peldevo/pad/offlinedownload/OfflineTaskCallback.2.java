package com.peldevo.pad.offlinedownload;

/**
 * 通知离线下载完成
 *
 */
public interface OfflineTaskCallback {

    /**
     * Called from a pool thread when an item's tasks are done, to wake the thread waiting on that
     * item.
     */
    void execute();
}
