package com.handmark.pulltorefresh.library;

/**
 * Stand-in for Android-PullToRefresh's refresh listener as PullToRefreshGridView takes it,
 * written from this app's calls: a() is called when a refresh starts.
 */
public interface b {
	void a();
}
