package com.peldevo.pad.activity;

/**
 * Each method returns true when it takes the change. TweetPullRefreshListener calls onRefreshComplete() only in
 * that case.
 */
public interface ArticleChangeListener {

	public boolean loadPreviousArticle();

	public boolean loadNextArticle();
}
