/*
 * Delivers the cache size measured off the main thread into the settings screen's static summary.
 * It holds the activity only weakly, so a late message neither keeps the activity alive nor
 * updates a finishing one.
 */
package com.peldevo.setting;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class SettingHandler extends Handler {
	WeakReference activityRef;

	SettingHandler(Activity activity) {
		this.activityRef = new WeakReference(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		Activity activity = (Activity)this.activityRef.get();
		if (msg.what == 1 && activity != null && !activity.isFinishing()) {
			// 显示已计算出的缓存空间
			XgPadPreferenceActivity.cacheSizeSummary = "当前缓存大小为："+msg.obj;
			XgPadPreferenceActivity.clearImageCachePref.setSummary(
					XgPadPreferenceActivity.cacheSizeSummary);
		}
	}
}
