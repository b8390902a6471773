/*
 * Writes one SectionData to storage on a background thread. Nothing is written when the data or
 * its type is null, or when the type is weibo or weibo-defined.
 */
package com.peldevo.pad.api;

import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;

public final class SectionSaveTask extends BackgroundTask {

	private final SectionData data;

	public SectionSaveTask(final SectionData data) {
		this.data = data;
	}

	@Override
	public final void doTask() {
		if (data != null) {
			final String sectionId = data.getSectionId();
			final SectionType sectionType = data.getSectionType();
			if (sectionType != null
					&& !((sectionType.isWeibo()) || sectionType
							.isWeiboDefined())) {
				AppStorage.saveSectionData(sectionId, data);
			}
		}
	}
}
