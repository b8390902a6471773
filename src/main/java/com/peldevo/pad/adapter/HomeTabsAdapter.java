package com.peldevo.pad.adapter;

import android.support.v4.app.Fragment;

import com.peldevo.pad.fragments.HomeGridFragment;
import com.peldevo.pad.fragments.HomeSectionFragment;

/**
 * There are two tabs. Each fragment is created once and then reused.
 */
public final class HomeTabsAdapter extends android.support.v4.app.i {
    private HomeGridFragment firstTab;
    private HomeSectionFragment secondTab;

    public HomeTabsAdapter(android.support.v4.app.g fm) {
        super(fm);
    }

    public int c() {
        // The count is fixed at 2.
        return 2;
    }

    public int d() {
        // This always returns -2.
        return -2;
    }

    public Fragment a(int index) {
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
}
