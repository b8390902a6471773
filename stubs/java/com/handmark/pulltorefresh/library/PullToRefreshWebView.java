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
	public boolean isReadyForPullDown() {
		return refreshableView.getScrollY() == 0;
	}

	@Override
	public boolean isReadyForPullUp() {
		float contentHeight = refreshableView.getContentHeight() * getResources().getDisplayMetrics().density;
		return refreshableView.getScrollY() >= (int) contentHeight - refreshableView.getHeight();
	}
}
