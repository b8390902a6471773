package com.peldevo.pad.activity;

import lib.xianguo.widget.slidingmenu.f;

/**
 * Forwards the sliding menu's open event to the activity's onMenuTouch.
 */
public final class BasePreferenceMenuOpenListener implements f {

	public BasePreferenceMenuOpenListener(BasePreferenceActivity activity) {
		this.activity = activity;
	}
	
	final BasePreferenceActivity activity;
	
	@Override
	public void a() {
		activity.onMenuTouch();
	}

}
