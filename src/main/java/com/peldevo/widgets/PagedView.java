/*
 * Extends ViewPager so that page changes and drags past either end are reported to one
 * PagerCallback. The constructor installs a listener on the superclass, and the public
 * setOnPageChangeListener only stores the callback, so it never replaces that listener. current
 * tracks the selected page and is what the end test compares against.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.peldevo.pad.adapter.SectionPageListAdapter;

/**
 * 横向翻页的文章页。翻到新页报告 onPageProgress(旧页, 新页)，在第一页再往前拖报告 onPageStart，
 * 在最后一页再往后拖报告 onPageEnd。页号从 0 起。
 */
public class PagedView extends ViewPager {
	private PagerCallback callback;
	private int current;
	private boolean dragging;
	private boolean moved;

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int old = current;
				current = position;
				if (callback != null) {
					callback.onPageProgress(old, position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_DRAGGING) {
					dragging = true;
					moved = false;
				} else if (state == SCROLL_STATE_SETTLING) {
					moved = true;
				} else if (dragging) {
					// a drag that could not move the pager pushed against the first or last page
					dragging = false;
					if (!moved && callback != null && getAdapter() != null) {
						if (current == 0) {
							callback.onPageStart();
						} else if (current == getAdapter().getCount() - 1) {
							callback.onPageEnd();
						}
					}
				}
			}
		});
	}

	/** Shows the adapter's pages starting at page startIndex. */
	public void setAdapter(SectionPageListAdapter adapter, int startIndex) {
		setAdapter(adapter);
		// Negative start indices are treated as 0.
		current = Math.max(0, startIndex);
		setCurrentItem(current, false);
	}

	public void setOnPageChangeListener(PagerCallback callback) {
		this.callback = callback;
	}
}
