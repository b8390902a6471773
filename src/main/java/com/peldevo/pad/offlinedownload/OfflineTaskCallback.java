package com.peldevo.pad.offlinedownload;

/**
 * A single action with no arguments and no result.
 */
public abstract interface OfflineTaskCallback {
	public abstract void execute();
}
