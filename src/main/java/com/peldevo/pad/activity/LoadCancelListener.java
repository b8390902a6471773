/*
 * Cancels the given FavoriteLoadTask, interrupting it if running, when its progress dialog is
 * cancelled.
 */
package com.peldevo.pad.activity;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {

	final FavoriteLoadTask task;

	LoadCancelListener(FavoriteLoadTask task) {
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
