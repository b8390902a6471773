/*
 * Handles a launcher shortcut. Before Honeycomb it first broadcasts "exit_all_activity" locally.
 * If the launching intent has an action, it logs a shortcut-use analytics event and passes the
 * intent to ShortCutSectionLoader on TaskExecutor. Without an action it just finishes.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.util.TaskExecutor;

public class ShortCutActity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Intent intent = new Intent("exit_all_activity");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		
		Intent intent = getIntent();
		String shortcutIntent = intent.getAction();
		if (shortcutIntent == null) {
			finish();
		} else {
			FlurryHelper.logEventResourceParam(R.string.event_shortcut_way, R.string.event_shortcut, R.string.event_shortcut_use);
			TaskExecutor.execute(new ShortCutSectionLoader(this, intent));
		}
	}

}
