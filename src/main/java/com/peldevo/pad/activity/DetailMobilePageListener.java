package com.peldevo.pad.activity;

import android.support.v4.view.ViewPager;

import com.flurry.android.FlurryAgent;
import com.peldevo.pad.analytics.BehaviorCollector;

final class DetailMobilePageListener implements ViewPager.OnPageChangeListener {
	
	DetailMobilePageListener(DetailMobileActivity activity) {
		this.activity = activity;
		// canLoadMore is cleared while the pager settles and reset at idle. So loadMore runs only
		// when a drag ends without settling, such as a pull past the last page, and not when a
		// swipe lands on it.
		canLoadMore = true;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// The position 0 check keeps a one-page adapter from loading more.
			if (canLoadMore && activity.currentPosition != 0 && activity.currentPosition == activity.pagerAdapter.getCount()-1) {
				activity.loadMore();
			}
			canLoadMore = true;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			canLoadMore = false;
		}
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	@Override
	public final void onPageSelected(int position) {
		if (position <= activity.slidingThreshold) {
			// Touch mode 1 applies up to and including slidingThreshold, and mode 2 beyond it.
			activity.slidingMenu.setTouchModeAbove(1);
		} else {
			activity.slidingMenu.setTouchModeAbove(2);
		}
		// currentPosition must be set first, because currentItem is read from it.
		activity.currentPosition = position;
		activity.currentItem = activity.pagerAdapter.getItem(activity.currentPosition);
		activity.refreshCurrentPage();
		
		FlurryAgent.onPageView();
		BehaviorCollector.startReading(activity.currentItem.getItemId(), String.valueOf(activity.currentItem.getSectionType().getValue()),
				activity.currentItem.getSectionId(), activity.getPlace());
	}

	boolean canLoadMore;
	final DetailMobileActivity activity;
}
