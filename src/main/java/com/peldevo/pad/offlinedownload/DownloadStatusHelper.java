/*
 * Turns a download item's numeric status into display text, sorts items into ok and failed counts,
 * and gives debug names for status codes set by OfflineDownloader and ImageDownloadTask.
 */
package com.peldevo.pad.offlinedownload;

import java.util.ArrayList;

/**
 * 下载栏目的状态
 *
 */
public final class DownloadStatusHelper {

    /**
     * Values stored in DownloadItem.status; the downloader and image tasks compare against them
     * directly.
     */
    static final int STATUS_DEFAULT = 0;
    static final int FAILEDGETIMAGELIST = 1;
    static final int INITIALIZING = 2;
    static final int STATUS_IMG_ADDED = 3;
    static final int STATUS_STARTIMAGE_DOWNLOAD = 4;
    static final int STATUS_SINGLE_FAIL = 5;
    static final int STATUS_SINGLE_SUCCESS = 6;
    static final int STATUS_SINGLE_CACELED = 7;

    /**
     * Section title plus a stage message; STATUS_DEFAULT, FAILEDGETIMAGELIST and unknown codes
     * yield an empty string rather than null.
     */
    public static String describeStatus(DownloadItem item) {
        String statusString = null;

        switch (item.status) {
            case INITIALIZING:
                statusString = item.section.getTitle() + " 获取最新内容中...";
                break;
            case STATUS_IMG_ADDED:
                statusString = item.section.getTitle() + " 开始下载";
                break;
            case STATUS_STARTIMAGE_DOWNLOAD:
                int p = 0;
                if (item.total != 0) {
                    // Integer percent, truncated: 7 processed of 20 gives 700 / 20 = 35; a zero
                    // total stays 0 instead of dividing by zero.
                    p = item.processed * 100 / item.total;
                }
                statusString = item.section.getTitle() + " 正在下载 " + p + "%";
                break;
            case STATUS_SINGLE_SUCCESS:
                statusString = item.section.getTitle() + " 频道下载成功";
                break;
            case STATUS_SINGLE_CACELED:
                statusString = item.section.getTitle() + " 频道下载取消中...";
                break;
            case STATUS_SINGLE_FAIL:
                statusString = item.section.getTitle() + " 频道下载失败";
                break;
        }
        return statusString == null ? "" : statusString;
    }

    /**
     * Returns {others, canceled or failed}; default and in-progress items land in the first slot.
     * Example: statuses success, fail, canceled, downloading give {2, 2}.
     */
    public static int[] countStatuses(ArrayList items) {
        int[] result = new int[2];
        for (int i = 0; i < items.size(); i++) {
            DownloadItem item = (DownloadItem) items.get(i);

            switch (item.status) {
                case STATUS_SINGLE_CACELED:
                case STATUS_SINGLE_FAIL:
                    result[1]++;
                    break;
                default:
                    result[0]++;
            }
        }

        return result;
    }

    /**
     * Debug name for a status code; unknown values return null, not an empty string.
     */
    public static String statusName(int status) {
        String statusName = null;
        switch (status) {
            case STATUS_DEFAULT:
                statusName = "STATUS_DEFAULT";
                break;
            case FAILEDGETIMAGELIST:
                statusName = "FAILEDGETIMAGELIST";
                break;
            case INITIALIZING:
                statusName = "INITIALIZING";
                break;
            case STATUS_IMG_ADDED:
                statusName = "STATUS_IMG_ADDED";
                break;
            case STATUS_SINGLE_CACELED:
                statusName = "STATUS_SINGLE_CACELED";
                break;
            case STATUS_SINGLE_FAIL:
                statusName = "STATUS_SINGLE_FAIL";
                break;
            case STATUS_SINGLE_SUCCESS:
                statusName = "STATUS_SINGLE_SUCCESS";
                break;
            case STATUS_STARTIMAGE_DOWNLOAD:
                statusName = "STATUS_STARTIMAGE_DOWNLOAD";
                break;
            default:
                break;
        }

        return statusName;
    }
}
