/*
 * A ViewPager whose swiping is off until setPagingEnabled(true) is called, with an optional public
 * GestureDetector that sees every touch first. When paging is enabled, a drag is intercepted only
 * if its horizontal movement clearly dominates.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class DetailViewPager extends ViewPager {
    public GestureDetector gestureDetector;
    private float downX, downY;
    private boolean pagingEnabled = true;

    public DetailViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        // Both constructors override the field's true default, so paging starts disabled.
        pagingEnabled = false;
    }

    public DetailViewPager(Context context) {
        super(context);
        pagingEnabled = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the gesture detector consumes an event, the pager and its children never receive it.
        return (gestureDetector != null && gestureDetector.onTouchEvent(ev))
                || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (this.pagingEnabled) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Mostly vertical moves are left to the child views
                if (Math.abs(event.getX() - downX) < Math.abs(event.getY()
                        - downY) * 4) {
                    return false;
                }
                break;
            }
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }
}
