package com.peldevo.pad.activity;

import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.peldevo.pad.analytics.BehaviorCollector;

final class DetailPadPageListener implements ViewPager.OnPageChangeListener {
	
	DetailPadPageListener(DetailPadActivity activity) {
		this.activity = activity;
		canLoadMore = true;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// Same rule as the mobile listener. Only a drag that ends idle without settling acts, at
		// either end of the pager.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			if (canLoadMore) {
				// With a single page, position 0 is also the last, so the toast is shown and
				// loadContent is not called.
				if (activity.currentIndex == 0) {
					Toast.makeText(activity, "已经到第一页，返回看看别的吧", Toast.LENGTH_SHORT).show();
				} else if (activity.currentIndex == activity.pagerAdapter.getCount()-1) {
					activity.loadContent();
				}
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
		// Position, item and page refresh come before the analytics calls, which read item.
		activity.currentIndex = position;
		activity.item = activity.pagerAdapter.getItemAt(activity.currentIndex);
		
		activity.getPreviousTitle();
		
		FlurryAgent.onPageView();
		BehaviorCollector.startReading(activity.item.getItemId(), String.valueOf(activity.item.getSectionType().getValue()),
				activity.item.getSectionId(), activity.applyOrientation());
	}

	boolean canLoadMore;
	final DetailPadActivity activity;
}
