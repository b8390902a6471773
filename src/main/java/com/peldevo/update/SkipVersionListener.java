/*
 * Dialog button handler that sets not_show_update_dialog, which makes UpdateChecker skip automatic
 * checks while manual checks still run.
 */
package com.peldevo.update;

import android.app.Activity;
import android.content.DialogInterface;

import com.peldevo.pad.util.ConfigPrefs;

final class SkipVersionListener implements DialogInterface.OnClickListener{
	private final Activity activity;
	
	SkipVersionListener(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ConfigPrefs.putConfigBoolean("not_show_update_dialog", true, activity);
	}
}
