/*
 * A horizontal pager that places its children side by side, one page wide each, and snaps between
 * them. onInterceptTouchEvent takes a gesture from the children once the finger moves sideways
 * past the touch slop, or at once if a snap is still animating. onTouchEvent then drags the
 * content with scrollBy. On release it picks the target screen from fling velocity or the nearest
 * page. snapToScreen starts a Scroller animation that computeScroll advances frame by frame. The
 * current page is kept in App.initProgress, which the constructor reads so a new layout opens on
 * that page.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.peldevo.pad.base.App;

public class ScrollLayout extends ViewGroup {
	/**
	 * Fling speed in pixels per second, the unit set by computeCurrentVelocity(1000). A release
	 * faster than this moves one page whatever the scroll position.
	 */
	private static final int snap_velocity = 600;	
	private VelocityTracker velocityTracker;		
	/**
	 * Index of the page shown. onMeasure scrolls to curScreen * width.
	 */
	private int curScreen;		
	private Scroller scroller;

	private float lastTouchX;						
	private float lastTouchY;
	/**
	 * 1 while this layout owns a horizontal drag, 0 otherwise. onInterceptTouchEvent sets it, and
	 * up or cancel clears it.
	 */
	private int isBeingDragged = 0;		
	private int touchSlop;							
	private TabMarker pageListener;				
	private int pendingScreen = 0;					
	
	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		curScreen = App.initProgress;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.e("ScrollLayout","onLayout");
		int childCount = getChildCount();
		int childLeft = 0; 
		final int childIndex = 0;
		// GONE children are skipped and take no horizontal slot; the others are placed at
		// consecutive x offsets.
		for (int i = childIndex; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.e("ScrollLayout","onMeasure");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        //ScrollLayout only support fill_parent both width and height
        if(MeasureSpec.getMode(widthMeasureSpec)!=MeasureSpec.EXACTLY){
        	throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");        	
        }	        
      //ScrollLayout only support fill_parent both width and height
        if(MeasureSpec.getMode(heightMeasureSpec)!=MeasureSpec.EXACTLY){
        	throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        }
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            // Each child gets the parent's own specs, so every page is exactly as large as this
            // layout.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // The scroll is applied again on every measure so a width change keeps the current page
        // aligned. For example, screen 2 at width 800 scrolls to 1600.
        scrollTo(curScreen *width, 0);
	}

	private void snapToScreen(int whichScreen) {
		// Clamps to a valid page: 5 with 3 children becomes 2, and -1 becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount()-1));
		if (getScrollX() != (whichScreen*getWidth())) {
			final int delta = (whichScreen*getWidth())-getScrollX();
			// The duration in milliseconds equals the distance in pixels, so a page 400 px away
			// animates for 400 ms.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
			curScreen= whichScreen;
			if ( curScreen!= App.initProgress) {
				App.initProgress = whichScreen;
			}
			// Redrawing makes the framework call computeScroll, which steps the animation started
			// above.
			invalidate();	
		}
	}
	
	/**
	 * Jumps to a page without animation. A running snap is aborted first so computeScroll cannot
	 * move the view away again.
	 */
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount()-1));
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		curScreen = whichScreen;
		App.initProgress = whichScreen;
		scrollTo(whichScreen*getWidth(), 0);
	}

	public int getCurScreen() {
		return curScreen;
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the animation runs. Each frame scrolls to the
		// interpolated X and posts another redraw, and the loop ends when the scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One tracker per gesture: obtained lazily here and recycled on ACTION_UP.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				Log.e("ScrollLayout","event down!");
				// A new touch stops an in-flight snap so the finger catches the content where it
				// is.
				if (!scroller.isFinished()){
					scroller.abortAnimation();
				}
				lastTouchX = x;
				break;		
			case MotionEvent.ACTION_MOVE:
				// A finger moving left lowers x, giving a positive delta that scrolls toward the
				// next page.
				int deltaX = (int)(lastTouchX - x);		
				lastTouchX = x;						
				scrollBy(deltaX, 0);
				break;		
			case MotionEvent.ACTION_UP:	
				Log.e("ScrollLayout","event : up");
				final VelocityTracker velocityTracker = this.velocityTracker;
	            velocityTracker.computeCurrentVelocity(1000);
	            int velocityX = (int)velocityTracker.getXVelocity();
	            Log.e("ScrollLayout","velocityX:"+velocityX);				
				// A positive velocity means the finger moved right, so the previous page is shown.
				if (velocityX > snap_velocity && curScreen > 0) {
					Log.e("ScrollLayout","snap left");
					snapToScreen(curScreen - 1);
				} else if (velocityX < -snap_velocity && curScreen < getChildCount() - 1) {
					Log.e("ScrollLayout","snap right");
					snapToScreen(curScreen + 1);
				} else {
					// Rounds to the nearest page. At width 800, scrollX 1300 gives (1300+400)/800
					// = 2, while 1100 gives 1.
					int width = getWidth();
					snapToScreen((getScrollX()+width/2)/width);
				}
				if (velocityTracker != null) {
					velocityTracker.recycle();
		            this.velocityTracker = null;					
				}		
				isBeingDragged = 0;					
				break;
			case MotionEvent.ACTION_CANCEL:
				isBeingDragged = 0;					
			default:
				break;
		}
		
		// Every event is consumed so the following move and up events keep arriving here.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = true;
		Log.e("ScrollLayout","onInterceptTouchEvent-slop:" + touchSlop);
		final int action = event.getAction();
		// Once a drag is claimed, later moves are intercepted without checking the slop again.
		if ((action == MotionEvent.ACTION_MOVE) && (isBeingDragged == 1)) {
			return true;
		}
		
		final float x = event.getX();
		final float y = event.getY();
		
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(lastTouchX - x);
			// Only horizontal travel is compared with the slop, so vertical movement never claims
			// the gesture.
			if (xDiff > touchSlop) {
				isBeingDragged = 1;					
			}
			break;
		case MotionEvent.ACTION_DOWN:	
			// The x stored here is also the baseline for onTouchEvent's first drag delta after
			// interception.
			lastTouchX = x;
			lastTouchY = y;					
			// A down during a running snap is intercepted at once so the moving content can be
			// grabbed.
			isBeingDragged = scroller.isFinished()?0:1;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			isBeingDragged = 0;
			break;
		}
		
		return isBeingDragged==1?true:false;
	}
	
	public void setPageListener(TabMarker pageListener) {
		this.pageListener = pageListener;
	}
}
