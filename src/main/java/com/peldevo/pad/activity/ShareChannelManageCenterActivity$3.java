package com.peldevo.pad.activity;

import android.content.DialogInterface;

import com.peldevo.pad.model.Section;
import com.peldevo.pad.util.ActivityNavigator;

final class ShareChannelManageCenterActivity$3 implements android.content.DialogInterface.OnClickListener {
	
	final ShareChannelManageCenterActivity activity;
	private final Section section;

	ShareChannelManageCenterActivity$3(ShareChannelManageCenterActivity activity, Section section) {
		this.activity = activity;
		this.section = section;
	}

	/**
	 * Declining skips the follow call but still opens the section, so both choices end on it.
	 */
	@Override
    public final void onClick(DialogInterface dialog, int id) {
		if (section == null) {
			activity.finish();
		}
		ActivityNavigator
				.returnSectionResult(activity,
						section.getId(),
						section.getSectionType().value);
	}
}
