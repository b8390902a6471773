package com.peldevo.pad.offlinedownload;

/**
 * 通知离线下载完成
 *
 * A single action with no arguments and no result.
 */
public abstract interface OfflineTaskCallback {

    /**
     * Called from a pool thread when an item's tasks are done, to wake the thread waiting on that
     * item.
     */
	public abstract void execute();
}
