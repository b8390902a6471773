/*
 * Receives paging start, progress as the current page out of pageCount, and end.
 */
package com.peldevo.widgets;

public interface PagerCallback {
	void onPageStart();
	void onPageProgress(int current, int pageCount);
	void onPageEnd();
}
