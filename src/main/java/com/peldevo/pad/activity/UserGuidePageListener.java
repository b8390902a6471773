package com.peldevo.pad.activity;

import android.support.v4.view.bf;
import android.view.View;

final class UserGuidePageListener
  implements bf
{
  final UserGuideActivity activity;
  boolean pageSettled = true;
  UserGuidePageListener(UserGuideActivity activity) {
    this.activity = activity;
  }

  public final void a(int paramInt)
  {
    activity.pageIndicator.setVisibility(View.GONE);
  }

  public final void a(int paramInt1, float paramFloat, int paramInt2)
  {
  }

  public final void b(int paramInt)
  {
    // 0: idle, 2: settling
    if (paramInt == 0) {
      // Goes home only when the pager goes idle on the last page with no settling state since the
      // previous idle.
      if ((this.pageSettled)&&(activity.guidePager.getCurrentItem() == activity.guideImages.length - 1))
        UserGuideActivity.enterHome(activity);
      this.pageSettled = true;
    }
    else if (paramInt == 2)
      this.pageSettled = false;
  }
}
