package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshListView, written from this app's calls. The
 * list holds one more loading view as its first header and as its last footer: while refreshing it
 * shows there, so the list keeps scrolling.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private final LoadingLayout headerLoadingView;
	private final LoadingLayout footerLoadingView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, 1);
		headerLoadingView = new LoadingLayout(context, true);
		footerLoadingView = new LoadingLayout(context, false);
		refreshableView.addHeaderView(wrap(headerLoadingView), null, false);
		refreshableView.addFooterView(wrap(footerLoadingView), null, false);
	}

	private FrameLayout wrap(LoadingLayout layout) {
		FrameLayout frame = new FrameLayout(getContext());
		layout.setVisibility(GONE);
		frame.addView(layout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
		return frame;
	}

	@Override
	ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs);
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	boolean isReadyForPullDown() {
		return isFirstItemVisible(refreshableView);
	}

	@Override
	boolean isReadyForPullUp() {
		return isLastItemVisible(refreshableView);
	}

	@Override
	int onRefreshing() {
		LoadingLayout layout = currentMode == 1 ? headerLoadingView : footerLoadingView;
		layout.setVisibility(VISIBLE);
		layout.refreshing();
		refreshableView.setSelection(currentMode == 1 ? 0 : refreshableView.getCount() - 1);
		return 0;
	}

	@Override
	void onReset() {
		headerLoadingView.setVisibility(GONE);
		footerLoadingView.setVisibility(GONE);
	}

	public final LoadingLayout getHeaderLoadingView() {
		return headerLoadingView;
	}

	public final LoadingLayout getFooterLoadingView() {
		return footerLoadingView;
	}

	/** Shows the last update time under the header labels; null hides it. */
	public final void setLastRefrshTime(String time) {
		String text = time == null ? null : "最后更新：" + time;
		header.setSubTitle(text);
		headerLoadingView.setSubTitle(text);
	}
}
