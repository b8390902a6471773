package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshScrollView, written from this app's calls;
 * built in code, it pulls both ways.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context, null, 3);
	}

	@Override
	ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}

	@Override
	boolean isReadyForPullDown() {
		return refreshableView.getScrollY() == 0;
	}

	@Override
	boolean isReadyForPullUp() {
		View child = refreshableView.getChildAt(0);
		return child == null || refreshableView.getScrollY() >= child.getHeight() - refreshableView.getHeight();
	}
}
