package com.peldevo.pad.activity;

import android.support.v4.app.Fragment;

import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.fragments.HomeFragment;
import com.peldevo.pad.model.Section;

/**
 * 平板首页：HomeFragment 的分页板块网格。
 */
public final class HomePadActivity extends HomeActivity {

	@Override
	Fragment createContentFragment() {
		return new HomeFragment();
	}

	@Override
	void moveSection(Section section) {
		SectionManager.getInstance().moveToTop(section);
		refreshSections();
	}

	@Override
	void refreshSections() {
		Fragment content = getContentFragment();
		if (content instanceof HomeFragment) {
			((HomeFragment) content).refreshSections();
		}
	}
}
