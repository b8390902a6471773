/*
 * Pager adapter over a section's pages map. getCount is the map size, and SectionBoxLayoutBuilder
 * builds each page fresh from the item list stored under its position. Because getItemPosition
 * always answers POSITION_NONE, refresh makes the pager destroy and rebuild every page from the
 * newly read map.
 */
package com.peldevo.pad.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.activity.SectionBoxLayoutBuilder;
import com.peldevo.pad.model.SectionData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分页显示一个板块的文章：每页是 pages 里对应页号（从 0 起）的文章，由 SectionBoxLayoutBuilder 排版。
 */
public class SectionPagerAdapter extends PagerAdapter {
	/** Page number to its items, as SectionData.getPages() holds them. */
	public HashMap pages;
	private final BaseActivity activity;
	private final SectionData sectionData;

	public SectionPagerAdapter(Activity activity, SectionData sectionData) {
		this.activity = (BaseActivity) activity;
		this.sectionData = sectionData;
		pages = sectionData.getPages();
	}

	/** Re-reads the pages and rebuilds them, e.g. after new items, a theme change or a new page size. */
	public final void refresh() {
		pages = sectionData.getPages();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null map means no pages rather than a failure.
		return pages == null ? 0 : pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Looked up with position boxed as an Integer key. A missing entry builds an empty page.
		ArrayList items = (ArrayList) pages.get(position);
		View page = new SectionBoxLayoutBuilder(activity, items != null ? items : new ArrayList()).rootView;
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the key and the view are the same
		// object.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
