/*
 * Forwards every touch on a view to a GestureDetector and reports the touch handled exactly when
 * the detector consumes it.
 */
package com.peldevo.pad.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {

	private final GestureDetector detector;

	GestureTouchListener(GestureDetector detector) {
		this.detector = detector;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
