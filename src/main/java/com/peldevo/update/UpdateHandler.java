/*
 * Handler that turns UpdateChecker's messages into a dialog or toast on the activity; the weak
 * reference lets a finished activity be collected, and messages that arrive after that are
 * dropped.
 */
package com.peldevo.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

final class UpdateHandler extends Handler {
	WeakReference activityRef;

	UpdateHandler(final Activity activity) {
		activityRef = new WeakReference(activity);
	}

	@Override
	public final void handleMessage(final Message msg) {
		Activity activity = (Activity) activityRef.get();
		if (activity != null) {
			switch (msg.what) {
			case 0:
				UpdateChecker.showUpdateDialog(activity, (String[]) msg.obj);
				break;
			case 1:
				Toast.makeText(activity, "目前已经是最新版！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
