/*
 * Hides the page indicator once any page is selected, and opens home when the user drags on the
 * last guide page without the pager moving.
 */
package com.peldevo.pad.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

final class UserGuidePageListener
  implements ViewPager.OnPageChangeListener
{
  final UserGuideActivity activity;
  boolean pageSettled = true;
  UserGuidePageListener(UserGuideActivity activity) {
    this.activity = activity;
  }

  public final void onPageSelected(int position)
  {
    activity.pageIndicator.setVisibility(View.GONE);
  }

  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  public final void onPageScrollStateChanged(int state)
  {
    // 0: idle, 2: settling
    if (state == 0) {
      // State 2 is settling; reaching idle while pageSettled is still true means the drag ended
      // without a settle, which on the last page is an attempt to swipe past it.
      if ((this.pageSettled)&&(activity.guidePager.getCurrentItem() == activity.guideImages.length - 1))
        activity.enterHome();
      this.pageSettled = true;
    }
    else if (state == 2)
      this.pageSettled = false;
  }
}
