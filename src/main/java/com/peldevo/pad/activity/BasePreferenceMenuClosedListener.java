package com.peldevo.pad.activity;

import lib.xianguo.widget.slidingmenu.g;

/**
 * Finishes the activity unless it is already finishing, so repeated events finish it only once.
 */
public final class BasePreferenceMenuClosedListener implements g {

	public BasePreferenceMenuClosedListener(BasePreferenceActivity activity) {
		this.activity = activity;
	}
	
	final BasePreferenceActivity activity;
	
	@Override
	public void a() {
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

}
