/*
 * Relays ViewPager page events to a PagerSlidingTabStrip. It updates the strip's position fields,
 * passes the scroll to access$4300 and redraws. It also forwards each event to the strip's
 * delegatePageListener when one is set.
 */
package com.peldevo.widgets;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {

	  @Override
	  public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	      strip.currentPosition = position;
	      strip.currentPositionOffset = positionOffset;
	      // The pixel offset is the fraction scrolled times the current tab's width; for example,
	      // 0.25 of a 200 px tab gives 50.
	      PagerSlidingTabStrip.access$4300(strip, position, (int) (positionOffset * strip.tabsContainer.getChildAt(position).getWidth()));
	      strip.invalidate();
	      if (strip.delegatePageListener != null) {
	          strip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	      }
	  }

	  @Override
	  public final void onPageScrollStateChanged(final int state) {
	      // State 0 is ViewPager's idle state, so once scrolling stops the strip settles on the
	      // current item with zero offset.
	      if (state == 0) {
	          PagerSlidingTabStrip.access$4300(strip, strip.pager.getCurrentItem(), 0);
	      }
	      if (strip.delegatePageListener != null) {
	          strip.delegatePageListener.onPageScrollStateChanged(state);
	      }
	  }

	  @Override
	  public final void onPageSelected(final int position) {
	      if (strip.delegatePageListener != null) {
	          strip.delegatePageListener.onPageSelected(position);
	      }
	      // The delegate is told first; only then does the strip mark the new tab.
	      strip.updateSelectedTab(position);
	  }

	final PagerSlidingTabStrip strip;

	private PageChangeListener(PagerSlidingTabStrip strip) {
		this.strip = strip;
	}

	PageChangeListener(PagerSlidingTabStrip strip, byte unused) {
		this(strip);
	}
}
