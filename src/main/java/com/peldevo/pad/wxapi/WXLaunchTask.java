/*
 * Runs app initialization off the UI thread for WXEntryActivity. Screen dimensions are recomputed
 * when the physical width reads 0 or refreshPadFoneType returns true. onPostExecute then marks
 * init complete on the UI thread before calling handleLaunch, so later requests skip this task.
 */
package com.peldevo.pad.wxapi;

import android.os.AsyncTask;

import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;

final class WXLaunchTask extends AsyncTask {
	
	final WXEntryActivity activity;

	@Override
	protected final Object doInBackground(Object... params) {
		activity.app.initApp();
		if (DeviceUtil.getPhysicalWidth(activity) == 0 || DeviceUtil.refreshPadFoneType(activity)) {
			ScreenLayoutHelper.initScreenDimensions(activity);
		}
		return true;
	}

	@Override
	protected final void onPostExecute(Object result) {
		activity.app.markInitComplete();
		activity.handleLaunch();
	}
	
	WXLaunchTask(WXEntryActivity activity) {
		this.activity = activity;
	}
}
