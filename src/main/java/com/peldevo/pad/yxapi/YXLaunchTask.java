/*
 * Performs background initialization for YXEntryActivity, the same way WXLaunchTask does for
 * WXEntryActivity. doInBackground calls App.getInstance().initApp() and recomputes screen
 * dimensions when the width reads 0 or the pad-type refresh returns true. onPostExecute marks init
 * complete through activity.app and then calls handleLaunch.
 */
package com.peldevo.pad.yxapi;

import android.os.AsyncTask;

import com.peldevo.pad.base.App;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;

final class YXLaunchTask extends AsyncTask {

	final YXEntryActivity activity;

	@Override
	protected final Object doInBackground(Object... params) {
        App.getInstance().initApp();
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
	
	YXLaunchTask(YXEntryActivity activity) {
		this.activity = activity;
	}
}
