package com.peldevo.pad.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ExitAllReceiver extends BroadcastReceiver {
	final BaseActivity activity;

	ExitAllReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// On the exit_all_activity broadcast the owning activity finishes, unless the owning
		// activity is a ShortCutActity.
		if ("exit_all_activity".equals(action) && !(activity instanceof ShortCutActity)) {
			activity.finish();
		}
	}
}
