package com.handmark.pulltorefresh.library;

/**
 * Stand-in for Android-PullToRefresh's refresh listener, written from this app's calls:
 * a() is called when a pull has been released far enough to refresh.
 */
public interface e {
	void a();
}
