/*
 * Feeds the home screen's ViewPager one SectionGridFragment per page. The page count comes from
 * ScreenLayoutHelper at construction and again on each notifyDataSetChanged. instantiateItem and
 * destroyItem keep a public list of the fragments that are currently live, and setPrimaryItem
 * records the shown position, so callers can reach live pages directly.
 */
package com.peldevo.pad.adapter;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.peldevo.pad.activity.HomeActivity;
import com.peldevo.pad.fragments.SectionGridFragment;
import com.peldevo.pad.util.ScreenLayoutHelper;

import java.util.LinkedList;

public final class HomePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private HomeActivity activity;
    public int pageCount;
    /**
     * Holds the fragments added in instantiateItem and not yet removed by destroyItem.
     */
    public LinkedList fragments = new LinkedList();
    public int currentPosition = 0;

    public HomePagerAdapter(android.support.v4.app.FragmentManager fm, HomeActivity activity) {
        super(fm);
        this.activity = activity;
        pageCount = ScreenLayoutHelper.getPageCount();
    }

    public final Fragment getItem(int position) {
        // A new fragment is built on each call, with the page index passed in.
        return SectionGridFragment.newInstance(activity, position);
    }

    public final int getCount() {
        return pageCount;
    }

    public final int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged the pager discards every
        // page and asks for it again through getItem.
        return -2;
    }

    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the last position passed to setPrimaryItem.
        currentPosition = position;
        super.setPrimaryItem(container, position, object);
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns either a stored fragment or one from getItem, and either one is
        // added to the list.
        SectionGridFragment fragment = (SectionGridFragment) super.instantiateItem(container, position);
        fragments.add(fragment);
        return fragment;
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // object is the fragment that instantiateItem returned for this position, so it matches
        // the entry that was added there.
        fragments.remove(object);
    }

    public final void notifyDataSetChanged() {
        // pageCount is re-read before the superclass call, so getCount() returns the new count from then
        // on.
        pageCount = ScreenLayoutHelper.getPageCount();
        super.notifyDataSetChanged();
    }
}
