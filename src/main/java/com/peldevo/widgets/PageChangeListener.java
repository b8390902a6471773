package com.peldevo.widgets;

import android.support.v4.view.bf;

/**
 * Keeps PagerSlidingTabStrip in step with its pager. Every callback is also forwarded to
 * delegatePageListener when one is set.
 */
final class PageChangeListener implements bf {

	  @Override
	  public final void a(final int position, final float positionOffset, final int positionOffsetPixels) {
	      strip.currentPosition = position;
	      strip.currentPositionOffset = positionOffset;
	      // The fractional offset becomes pixels of the current tab's width. Example: 0.5 on a 200
	      // px tab gives 100.
	      PagerSlidingTabStrip.access$4300(strip, position, (int) (positionOffset * strip.tabsContainer.getChildAt(position).getWidth()));
	      strip.invalidate();
	      if (strip.delegatePageListener != null) {
	          strip.delegatePageListener.a(position, positionOffset, positionOffsetPixels);
	      }
	  }

	  @Override
	  public final void b(final int state) {
	      // At state 0, the strip is called again with the pager's current item and a zero offset.
	      if (state == 0) {
	          PagerSlidingTabStrip.access$4300(strip, strip.pager.getCurrentItem(), 0);
	      }
	      if (strip.delegatePageListener != null) {
	          strip.delegatePageListener.b(state);
	      }
	  }

	  @Override
	  public final void a(final int position) {
	      if (strip.delegatePageListener != null) {
	          strip.delegatePageListener.a(position);
	      }
	      // The selected tab is updated after the delegate is called.
	      strip.updateSelectedTab(position);
	  }

	final PagerSlidingTabStrip strip;

	private PageChangeListener(PagerSlidingTabStrip strip) {
		this.strip = strip;
	}

	/**
	 * The byte argument is ignored and only the strip is kept.
	 */
	PageChangeListener(PagerSlidingTabStrip paramPagerSlidingTabStrip, byte paramByte) {
		this(paramPagerSlidingTabStrip);
	}
}
