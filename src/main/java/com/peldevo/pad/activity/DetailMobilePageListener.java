package com.peldevo.pad.activity;

import android.support.v4.view.ViewPager;

import com.flurry.android.FlurryAgent;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.util.ConfigPrefs;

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
			if (canLoadMore && activity.currentIndex != 0 && activity.currentIndex == activity.viewHolder.getCount()-1) {
				activity.loadContent();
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
		// A widget launch has no sliding menu.
		if (activity.slidingMenu != null && position <= activity.firstIndex) {
			// Touch mode 1 applies up to and including firstIndex, and mode 2 beyond it.
			activity.slidingMenu.setTouchModeAbove(1);
		} else if (activity.slidingMenu != null) {
			activity.slidingMenu.setTouchModeAbove(2);
		}
		// currentIndex must be set first, because item is read from it.
		activity.currentIndex = position;
		activity.item = activity.viewHolder.getItemAt(activity.currentIndex);
		activity.getPreviousTitle();
		// Pages built in advance keep the font and theme of their build, so the one moved to gets the current ones.
		int fontSize = ConfigPrefs.getCustomFontSize(activity);
		for (DetailView page : activity.viewHolder.instantiatedViews) {
			page.setFontSize(fontSize);
			page.applyTheme();
		}
		
		FlurryAgent.onPageView();
		BehaviorCollector.startReading(activity.item.getItemId(), String.valueOf(activity.item.getSectionType().getValue()),
				activity.item.getSectionId(), activity.applyOrientation());
	}

	boolean canLoadMore;
	final DetailMobileActivity activity;
}
