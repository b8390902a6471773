package com.peldevo.pad.activity;

import android.content.DialogInterface;

import com.peldevo.pad.model.Section;
import com.peldevo.pad.api.AccountApi;
import com.peldevo.pad.util.ActivityNavigator;

final class ShareChannelManageCenterActivity$2 implements android.content.DialogInterface.OnClickListener {
	
	final ShareChannelManageCenterActivity activity;
	private final Section section;

	ShareChannelManageCenterActivity$2(ShareChannelManageCenterActivity activity, Section section) {
		this.activity = activity;
		this.section = section;
	}

	/**
	 * The section is followed through AccountApi first and then opened, in that order.
	 */
	@Override
    public final void onClick(DialogInterface dialoginterface, int i) {
		AccountApi.followSection(section.getId(), section.getSectionType().value);
		if (section == null) {
			activity.finish();
		}
		ActivityNavigator
				.returnSectionResult(activity,
						section.getId(),
						section.getSectionType().value);
	}
}
