/*
 * Tracks one section's image download: its per-image tasks, the counters those tasks update under
 * this object's lock, and the status, callback and listener the downloader wires in.
 */
package com.peldevo.pad.offlinedownload;

import com.peldevo.pad.model.Section;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 单个下载项
 *
 */
public final class DownloadItem {

    public Section section; // 栏目
    int total = 0; // 一共有多少图片
    volatile int succeeded = 0; // 完成多少图片
    private volatile int failed = 0; // 失败多少图片
    /**
     * Equals succeeded plus failed; the task whose update makes it reach total is the one that
     * ends the item.
     */
    volatile int processed = 0; // 成功或失败的都算在内
    public int status = 0; // 此频道的下载状态

    ArrayList images;
    OfflineTaskCallback callback;
    OfflineDownloadListener listener;

    public synchronized void recordSuccess() {
        succeeded++;
        processed++;
    }

    public synchronized void recordFailure() {
        failed++;
        processed++;
    }

    /**
     * Replaces images with one task per URL in list order, each pointing back to this item; every
     * element must be a String.
     */
    public void createImageTasks(ArrayList oneSectionImgList) {
        images = new ArrayList(oneSectionImgList.size());

        for (Iterator iter = oneSectionImgList.iterator(); iter.hasNext();) {
            String url = (String) iter.next();
            ImageDownloadTask task = new ImageDownloadTask(this, url);
            images.add(task);
        }
    }

    @Override
    public String toString() {
        return section.getTitle() + " " + status + " " + succeeded + ":"
                + failed + ":" + total;
    }
}
