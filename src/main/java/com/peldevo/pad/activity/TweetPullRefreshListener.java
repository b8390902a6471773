package com.peldevo.pad.activity;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.FlurryHelper;

/**
 * Turns a pull on the tweet page into a change to the previous or next article, logged to
 * analytics.
 */
final class TweetPullRefreshListener implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener {
	
	TweetPullRefreshListener(TweetDetailView tweetView) {
		this.tweetView = tweetView;
	}

	@Override
	public final void onRefresh() {
		boolean handled = false;
		if (this.tweetView.changeListener != null) {
			// A true result from hasPullFromTop() selects the previous article; false selects the next.
			boolean scrollingDown = this.tweetView.refreshLayout.hasPullFromTop();
			
			if (scrollingDown) {
				FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_fling_pre_article);
				handled = this.tweetView.changeListener.loadPreviousArticle();
				
			} else {
				FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_fling_next_article);
				handled = this.tweetView.changeListener.loadNextArticle();
			}
		}
		// onRefreshComplete() runs only when the listener accepted the change. Without a listener it is never
		// called.
		if (handled) {
			this.tweetView.refreshLayout.onRefreshComplete();
		}
	}

	final TweetDetailView tweetView;
}
