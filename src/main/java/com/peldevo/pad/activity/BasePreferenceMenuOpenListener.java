/*
 * Opening hook for a sliding menu on a preference screen. When the menu starts opening, it
 * forwards the event to the activity's onMenuTouch.
 */
package com.peldevo.pad.activity;

import lib.xianguo.widget.slidingmenu.SlidingMenu.OnOpenListener;

public final class BasePreferenceMenuOpenListener implements OnOpenListener {

	public BasePreferenceMenuOpenListener(BasePreferenceActivity activity) {
		this.activity = activity;
	}
	
	final BasePreferenceActivity activity;
	
	@Override
	public void onOpen() {
		activity.onMenuTouch();
	}

}
