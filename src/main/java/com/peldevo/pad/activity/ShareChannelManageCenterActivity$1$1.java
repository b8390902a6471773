package com.peldevo.pad.activity;

import android.content.DialogInterface;

final class ShareChannelManageCenterActivity$1$1 implements
		android.content.DialogInterface.OnCancelListener {
	
	final ShareChannelManageCenterActivity$1 task;

	ShareChannelManageCenterActivity$1$1(ShareChannelManageCenterActivity$1 task) {
		this.task = task;
	}
	
	/**
	 * Cancelling the progress dialog cancels the task with interruption, so onPostExecute does not
	 * run.
	 */
	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		task.cancel(true);
	}
}
