/*
 * A ViewPager whose touch interception catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the base class. For such an event it reports no
 * interception, so the event goes on to the children.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WebImageViewPager extends ViewPager {
	public WebImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public WebImageViewPager(Context context) {
		super(context);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// ignore pointer index errors thrown by ViewPager
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException i) {
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return result;
	}
}
