package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.peldevo.widgets.DragGridView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshGridView as this app's build has it, written
 * from this app's calls: the refreshable view is the app's DragGridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs, 1);
	}

	@Override
	GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new DragGridView(context, attrs);
		grid.setId(android.R.id.list);
		return grid;
	}

	@Override
	boolean isReadyForPullDown() {
		return isFirstItemVisible(refreshableView);
	}

	@Override
	boolean isReadyForPullUp() {
		return isLastItemVisible(refreshableView);
	}
}
