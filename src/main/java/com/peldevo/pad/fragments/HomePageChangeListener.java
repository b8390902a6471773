/*
 * Tracks pager swipes: each selected page is written to App.initProgress and the page indicator is
 * updated. When the pager reaches idle on page 0 without having passed through settling, it opens
 * the cover page. A swipe that settles onto page 0 sets settled to false, so the idle that follows
 * does not open it.
 */
package com.peldevo.pad.fragments;

import android.support.v4.view.ViewPager;

import com.peldevo.pad.base.App;
import com.peldevo.pad.util.ActivityNavigator;

final class HomePageChangeListener implements ViewPager.OnPageChangeListener
{
    private boolean settled;
    private final HomeFragment fragment;

    HomePageChangeListener(final HomeFragment fragment)
    {
        this.fragment = fragment;
        // Starts true so the first idle without a settle counts.
        this.settled = true;
    }

    @Override
    public void onPageSelected(final int position)
    {
        App.initProgress = position;
        fragment.updatePageIndicator();
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
    {

    }

    @Override
    public void onPageScrollStateChanged(final int state)
    {
        // 2: settling, 0: idle
        if (state == 2)
        {
            settled = false;
        }
        else if (state == 0)
        {
            if (settled && App.initProgress == 0)
            {
                ActivityNavigator.openCoverPage(fragment.activity);
            }

            // Reset after every idle so each gesture is judged on its own.
            this.settled = true;
        }
    }
}
