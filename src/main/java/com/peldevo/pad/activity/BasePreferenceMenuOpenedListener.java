/*
 * Closes the given preference screen once its sliding menu is fully open. It skips finish() when
 * the activity is already finishing.
 */
package com.peldevo.pad.activity;

import lib.xianguo.widget.slidingmenu.SlidingMenu.OnOpenedListener;

public final class BasePreferenceMenuOpenedListener implements OnOpenedListener {

	public BasePreferenceMenuOpenedListener(BasePreferenceActivity activity) {
		this.activity = activity;
	}
	
	final BasePreferenceActivity activity;
	
	@Override
	public void onOpened() {
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

}
