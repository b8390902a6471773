/*
 * Serves a fixed pair of home tabs to a ViewPager: a grid fragment at index 0 and a section
 * fragment for any other index. Each fragment is created on first request and kept, so getFragment
 * and applyTheme reach the instances the pager is showing.
 */
package com.peldevo.pad.adapter;

import android.support.v4.app.Fragment;

import com.peldevo.pad.fragments.HomeGridFragment;
import com.peldevo.pad.fragments.HomeSectionFragment;

public final class HomeTabsAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private HomeGridFragment firstTab;
    private HomeSectionFragment secondTab;

    public HomeTabsAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    public int getCount() {
        return 2;
    }

    public int getItemPosition(Object object) {
        // -2 is POSITION_NONE, which makes the pager treat both tabs as changed on
        // notifyDataSetChanged.
        return -2;
    }

    public Fragment getItem(int index) {
        // Any index other than 0 maps to the second tab.
        if (index == 0) {
            if (firstTab == null) {
                firstTab = new HomeGridFragment();
            }
            return firstTab;
        } else {
            if (secondTab == null) {
                secondTab = new HomeSectionFragment();
            }
            return secondTab;
        }
    }

    /** The tab at index once created, else null. */
    public Fragment getFragment(int index) {
        return index == 0 ? firstTab : secondTab;
    }

    /** Re-themes the tabs that exist. */
    public void applyTheme() {
        if (firstTab != null) {
            firstTab.applyTheme();
        }
        if (secondTab != null) {
            secondTab.applyTheme();
        }
    }
}
