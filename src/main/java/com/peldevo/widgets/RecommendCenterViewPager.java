/*
 * Passes a move event to the pager only once the finger is at least 40 px sideways from where it
 * went down; nearer moves are dropped and reported as unhandled. horizontalSwipe is true while a
 * move stays under that distance and false once it goes past it.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RecommendCenterViewPager extends ViewPager {
	private float downX;
	private float downY;
	public boolean horizontalSwipe = false;

	public RecommendCenterViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecommendCenterViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			horizontalSwipe = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) < 40) {
				horizontalSwipe = true;
				return false;
			} else
				horizontalSwipe = false;
		default:
			break;
		}
		boolean returnValue = super.dispatchTouchEvent(event);
		if (returnValue) {
			// Once the pager consumes an event, parent views are asked not to intercept the rest
			// of the gesture.
			requestDisallowInterceptTouchEvent(true);
		}
		return returnValue;
	}

}
