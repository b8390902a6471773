package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.peldevo.widgets.ArticleWebView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshWebView as this app's build has it, written
 * from this app's calls: the refreshable view is the app's ArticleWebView; built in code, it pulls
 * both ways.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context, null, 3);
	}

	@Override
	WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new ArticleWebView(context);
	}

	@Override
	boolean isReadyForPullDown() {
		return refreshableView.getScrollY() == 0;
	}

	@Override
	boolean isReadyForPullUp() {
		float contentHeight = refreshableView.getContentHeight() * getResources().getDisplayMetrics().density;
		return refreshableView.getScrollY() >= (int) contentHeight - refreshableView.getHeight();
	}

	/** Same as isReadyForPullDown: the page is scrolled to its top. */
	public final boolean a() {
		return isReadyForPullDown();
	}

	/** Same as isReadyForPullUp: the page is scrolled to its end. */
	public final boolean b() {
		return isReadyForPullUp();
	}

	/** Same as onRefreshComplete. */
	public final void d() {
		onRefreshComplete();
	}
}
