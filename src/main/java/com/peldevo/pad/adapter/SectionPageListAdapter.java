/*
 * Adds nothing to SectionPagerAdapter beyond narrowing the constructor to an ItemGridActivity.
 */
package com.peldevo.pad.adapter;

import com.peldevo.pad.activity.ItemGridActivity;
import com.peldevo.pad.model.SectionData;

/**
 * The pages of ItemGridActivity's section, for its PagedView.
 */
public final class SectionPageListAdapter extends SectionPagerAdapter {

	public SectionPageListAdapter(ItemGridActivity activity, SectionData sectionData) {
		super(activity, sectionData);
	}
}
