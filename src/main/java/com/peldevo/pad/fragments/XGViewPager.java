/*
 * A ViewPager that blocks swiping while App reports home-edit mode. Otherwise it intercepts only
 * drags that are mostly horizontal and leaves the other touches to its child views.
 */
package com.peldevo.pad.fragments;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.peldevo.pad.base.App;

public class XGViewPager extends ViewPager
{
	private boolean pagingEnabled = true;
	private float startX;
    private float startY;

	public XGViewPager(Context context)
	{
		super(context);
		// This value is overwritten from App on the first touch event, so the initial false does
		// not persist.
		this.pagingEnabled = false;
	}

	public XGViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.pagingEnabled = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Recomputed on every event, so a value set through setPagingEnabled lasts only until the
		// next touch.
		this.pagingEnabled = !App.getInstance().isHomeEdit();
		return this.pagingEnabled ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		this.pagingEnabled = !App.getInstance().isHomeEdit();

		if (!this.pagingEnabled)
			return false;

		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a drag from (0,0) to (30,10) gives 30 < 40, so the pager does not
			// intercept; at (50,10) it gives 50 >= 40, so the default ViewPager interception
			// decides.
			float endX = ev.getX();
			float endY = ev.getY();

			// mostly vertical moves are left to the child views
			if (Math.abs(endX - startX) < (Math.abs(endY - startY) * 4))
			{
				return false;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	public void setPagingEnabled(boolean enable)
	{
		this.pagingEnabled = enable;
	}

}
