/*
 * Dialog button handler that records the current time under app_update_notify_time, which
 * UpdateChecker reads to hold off automatic prompts for 24 hours.
 */
package com.peldevo.update;

import android.app.Activity;
import android.content.DialogInterface;

import com.peldevo.pad.util.ConfigPrefs;

final class RemindLaterListener implements DialogInterface.OnClickListener{
	private final Activity activity;
	
	RemindLaterListener(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ConfigPrefs.putConfigLong("app_update_notify_time", System.currentTimeMillis(), activity);
	}
}
