/*
 * Writes the manager's current section list to storage on a background thread, reading its fields
 * when the task runs.
 */
package com.peldevo.pad.api;

import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BackgroundTask;

/**
 * 订阅列表同步任务
 */
final class SectionSyncTask extends BackgroundTask {

	final SectionManager manager;

	SectionSyncTask(final SectionManager manager) {
		this.manager = manager;
	}

	@Override
	public final void doTask() {
		AppStorage.saveSections( manager.sections, manager.context);
	}
}
