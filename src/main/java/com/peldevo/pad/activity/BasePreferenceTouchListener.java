/*
 * Touch listener for a preference screen's menu view. Every touch is reported through onMenuTouch
 * and then consumed by returning true, so the event goes no further.
 */
package com.peldevo.pad.activity;

import android.view.MotionEvent;
import android.view.View;

public final class BasePreferenceTouchListener implements View.OnTouchListener {

	public BasePreferenceTouchListener(BasePreferenceActivity activity) {
		this.activity = activity;
	}
	
	final BasePreferenceActivity activity;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.onMenuTouch();
		return true;
	}

}
