/*
 * Shows one clickable text tab per page of a ViewPager inside a horizontal scroller and draws an
 * underline that slides between tabs. setViewPager must run after the pager has its adapter: it
 * builds the tabs, installs a PageChangeListener given this strip, and marks the current tab. The
 * package-private fields and access$4300 are left open to that listener, and onDraw reads
 * currentPosition and currentPositionOffset to place the indicator.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the PagerSlidingTabStrip library (tab strip over a ViewPager), written from this
 * app's calls (PageChangeListener): one tab per page title, a tap selects the page, and an
 * indicator under the tabs follows the pager's scrolling.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	/**
	 * Tabs are added in page order, so child i is the tab for page i.
	 */
	final LinearLayout tabsContainer;
	ViewPager pager;
	ViewPager.OnPageChangeListener delegatePageListener;
	int currentPosition;
	float currentPositionOffset;
	private final Paint paint = new Paint();
	private final int indicatorHeight;
	private final int scrollOffset;
	private int lastScrollX;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport stretches a short row of tabs to full width, and
		// setWillNotDraw(false) lets onDraw run for this view group.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		// Dip values turned into pixels; at density 2 the indicator is 6 px tall and the scroll
		// offset 104 px.
		indicatorHeight = (int) (3 * density);
		scrollOffset = (int) (52 * density);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		// Replaces any listener already set on the pager.
		pager.setOnPageChangeListener(new PageChangeListener(this, (byte) 0));
		tabsContainer.removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		// Tabs are rebuilt from scratch, so calling again after the adapter changes refreshes the
		// titles.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding((int) (24 * density), 0, (int) (24 * density), 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		currentPosition = pager.getCurrentItem();
		updateSelectedTab(currentPosition);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	void updateSelectedTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? 0xFF666666 : 0xFF999999);
		}
	}

	/** Scrolls so that the tab at position, moved by offset pixels, sits near the left edge. */
	static void access$4300(PagerSlidingTabStrip strip, int position, int offset) {
		if (strip.tabsContainer.getChildCount() == 0) {
			return;
		}
		// Example: tab 3 with left 300 and offset 20 gives 320, minus a 104 px scrollOffset, 216,
		// leaving the tab 104 px from the left edge; tab 0 with offset 0 scrolls to the very
		// start. position must be below the child count.
		int x = strip.tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			x -= strip.scrollOffset;
		}
		// Skips scrollTo when the target has not changed.
		if (x != strip.lastScrollX) {
			strip.lastScrollX = x;
			strip.scrollTo(x, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// Interpolates toward the next tab: halfway between a tab spanning 0 to 100 and one
		// spanning 100 to 260, the indicator spans 50 to 180.
		if (next != null && currentPositionOffset > 0) {
			left += (next.getLeft() - left) * currentPositionOffset;
			right += (next.getRight() - right) * currentPositionOffset;
		}
		int height = getHeight();
		paint.setColor(0x1A000000);
		// Integer division gives a thin full-width track, for example 6/3 = 2 px, drawn before the
		// full-height indicator on top of it.
		canvas.drawRect(0, height - indicatorHeight / 3, tabsContainer.getWidth(), height, paint);
		paint.setColor(0xFF666666);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}
}
