/*
 * Runs as a BackgroundTask whose only work is to record the channel name from ContentUtils with
 * BehaviorCollector; the Context passed in is not kept.
 */
package com.peldevo.pad.base;

import android.content.Context;

import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.util.ContentUtils;

/**
 * Re-reports the install channel (manifest meta-data CHANNEL) in the background, as a fresh install
 * does in App.initApp.
 */
final class ChannelSyncTask extends BackgroundTask {
	ChannelSyncTask(Context context) {
	}

	@Override
	public void doTask() {
		BehaviorCollector.recordMarketEvent(ContentUtils.getChannelName());
	}
}
