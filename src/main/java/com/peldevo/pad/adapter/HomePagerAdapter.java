package com.peldevo.pad.adapter;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.peldevo.pad.activity.HomeActivity;
import com.peldevo.pad.fragments.SectionGridFragment;
import com.peldevo.pad.util.ScreenLayoutHelper;

import java.util.LinkedList;

public final class HomePagerAdapter extends android.support.v4.app.j {
    private HomeActivity activity;
    public int pageCount;
    /**
     * Holds the fragments added in a(container, position) and not yet removed by a(container,
     * position, object).
     */
    public LinkedList fragments = new LinkedList();
    public int currentPosition = 0;

    public HomePagerAdapter(android.support.v4.app.g fm, HomeActivity activity) {
        super(fm);
        this.activity = activity;
        pageCount = ScreenLayoutHelper.getPageCount();
    }

    public final Fragment a(int position) {
        return SectionGridFragment.newInstance(activity, position);
    }

    public final int c() {
        return pageCount;
    }

    public final int d() {
        // This always returns -2, for every object.
        return -2;
    }

    public final void b(ViewGroup container, int position, Object object) {
        // Records the last position passed to b.
        currentPosition = position;
        super.b(container, position, object);
    }

    public final Object a(ViewGroup container, int position) {
        SectionGridFragment fragment = (SectionGridFragment) super.a(container, position);
        fragments.add(fragment);
        return fragment;
    }

    public final void a(ViewGroup container, int position, Object object) {
        super.a(container, position, object);
        fragments.remove(object);
    }

    public final void e() {
        // pageCount is re-read before the superclass call, so c() returns the new count from then
        // on.
        pageCount = ScreenLayoutHelper.getPageCount();
        super.e();
    }
}
