/*
 * Provides ViewPager pages for a list of items: a TweetDetailView for TWEET_TEXT items and a
 * DetailArticleView for every other type. The adapter works on its own copy of the list. It tracks
 * the pages now attached in instantiatedViews and the page the pager last made primary in
 * currentView. Because getItemPosition never keeps a page, each notifyDataSetChanged destroys the
 * pages and builds them again from the current items.
 */
package com.peldevo.pad.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.peldevo.pad.activity.DetailActivity;
import com.peldevo.pad.activity.DetailArticleView;
import com.peldevo.pad.activity.DetailView;
import com.peldevo.pad.activity.TweetDetailView;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class DetailPagerAdapter extends PagerAdapter {

	private List<Item> items;
	private DetailActivity activity;
	private boolean primaryChanged;
	/**
	 * The page the pager last passed to setPrimaryItem; null until it does.
	 */
	public DetailView currentView;

	/**
	 * Pages are added in instantiateItem and removed in destroyItem, so the list holds exactly the
	 * pages now in the pager.
	 */
	public LinkedList<DetailView> instantiatedViews;

	public DetailPagerAdapter(List items, DetailActivity activity) {
		primaryChanged = false;
		instantiatedViews = new LinkedList();
		this.activity = activity;
		setItems(items);
	}

	public final void setItems(List items) {
		// Copies the list, so later changes to the caller's list do not change the pages until
		// setItems is called again and notifyDataSetChanged follows.
		this.items = new ArrayList(items);
	}

	public final Item getItemAt(int index) {
		return items.get(index);
	}

	@Override
    public final Object instantiateItem(ViewGroup container, int position) {
        DetailView detailView;
        Item item = items.get(position);
        if(item.getItemType() == ItemType.TWEET_TEXT) {
        	// Tweet pages are filled at once; article pages get their item through setItem.
        	detailView = new TweetDetailView(activity, item);
        	((TweetDetailView)detailView).populateContent();
        } else {
            DetailArticleView articleView = new DetailArticleView(activity);
            detailView = articleView;
            articleView.setItem(item);
        }
        
        // -1 by -1 is MATCH_PARENT in both directions, so each page fills the pager.
        detailView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        container.addView(detailView, 0);
        instantiatedViews.add(detailView);
        // Reset on every new page; setPrimaryItem sets it true again once a non-null primary page
        // arrives.
        primaryChanged = false;
        return detailView;
    }


	@Override
	public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentView = (DetailView)object;
		if (currentView != null) {
			if (!primaryChanged) {
				primaryChanged = true;
			}
		}
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		instantiatedViews.remove(object);
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the view itself, so identity is enough.
		return view == object;
	}
	
    /**
     * Pages are always recreated when the data set changes.
     */
    @Override   
	public final int getItemPosition(Object object) {
        return POSITION_NONE;  
	}
}
