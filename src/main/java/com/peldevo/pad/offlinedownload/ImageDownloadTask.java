/*
 * Downloads one image of a DownloadItem on the shared pool, records the result on the item, and
 * when it is the item's final image wakes the downloader waiting on that item.
 */
package com.peldevo.pad.offlinedownload;

import android.os.Process;

import com.peldevo.pad.util.HttpUtil;

final class ImageDownloadTask implements Runnable {

    private String url;
    final DownloadItem owner;

    public ImageDownloadTask(DownloadItem item, String rawUrl) {
        this.owner = item;
        url = rawUrl;
    }

    @Override
    public void run() {
        Process
                .setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Tasks for an item already canceled or failed skip the download but still run finishTask,
        // so a canceled item still wakes the waiter.
        if (owner.status == DownloadStatusHelper.STATUS_SINGLE_CACELED
                || owner.status == DownloadStatusHelper.STATUS_SINGLE_FAIL) {
            finishTask();
            return;
        }

        boolean downloaded = HttpUtil.downloadIfMissing(url);
        boolean last;
        // Recording and the completion check share the item's lock, so only the task that brings
        // processed up to total sees last as true.
        synchronized (owner) {
            if (downloaded) {
                owner.recordSuccess();
            } else {
                owner.recordFailure();
            }
            last = owner.processed == owner.total;
        }

        if (owner.listener != null) {
            owner.listener.onItemStatus(owner, false);
        }

        if (last) {
            finishTask();
        }
    }

    private void finishTask() {
        // 除非就是失败
        if (owner.status != DownloadStatusHelper.STATUS_SINGLE_FAIL) {
            // 成功的图片少于总图片数的1/3
            if (owner.succeeded < (owner.total / 3)) {
                // The threshold is an integer third: with total 10 it is 3, so 2 successes mark
                // the item canceled.
                owner.status = DownloadStatusHelper.STATUS_SINGLE_CACELED;
            }

            // 唤醒等待中的下载线程
            if (owner.callback != null) {
                owner.callback.execute();
            }
        }
    }
}
