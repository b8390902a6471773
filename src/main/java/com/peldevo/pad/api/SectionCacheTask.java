/*
 * Deletes the stored data for one section on a background thread. The section id is turned into
 * the storage key first.
 */
package com.peldevo.pad.api;

import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;

final class SectionCacheTask extends BackgroundTask {

	private final Section section;

	SectionCacheTask(final Section section) {
		this.section = section;
	}

	@Override
	public final void doTask() {
		String sectionName = section.getId();
		final SectionType type = section.getSectionType();
		// Both '/' and ':' become '$', so the id "a/b:c" is passed to deleteSectionData as
		// "a$b$c".
		sectionName = sectionName.replace("/", "$").replace(":", "$");
		AppStorage.deleteSectionData(sectionName, type.getValue());
	}
}
