/*
 * Follows the first two launches of the app. On the first, the home opens the guide over itself,
 * and the guide's last page leads back to the home. On the second, the home opens nothing further.
 */
package com.peldevo.pad.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.HomeMobileActivity;
import com.peldevo.pad.activity.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** The user guide over the home on the first start, and not after. */
@RunWith(PadTestRunner.class)
public class GuideTest {

  @Test public void guideOnTheFirstStartOnly() throws Exception {
    AppRun.backend();
    // launch, then follow twice: the first follow reaches the home, and the second reaches what
    // the home started.
    AppRun.launch();
    AppRun.follow(); // the home, which shows the guide over itself
    Activity guide = AppRun.follow();
    assertTrue(guide instanceof UserGuideActivity);
    ViewPager pager = AppRun.view(guide, R.id.user_guide_page);
    // The guide has three pages. The page indicator shows on the first page and is gone from the
    // second one onwards.
    assertEquals(3, pager.getAdapter().getCount());
    View indicator = AppRun.view(guide, R.id.user_guide_pagenum);
    assertEquals(View.VISIBLE, indicator.getVisibility());
    pager.setCurrentItem(1, false);
    AppRun.idle();
    assertEquals(View.GONE, indicator.getVisibility());
    pager.setCurrentItem(2, false);
    AppRun.idle();
    // The pager keeps more than one page as a child, so the enter button is clicked only on the
    // child where it is visible, which is the last page.
    for (int i = 0; i < pager.getChildCount(); i++) {
      View enter = pager.getChildAt(i).findViewById(R.id.enter_home);
      if (enter.getVisibility() == View.VISIBLE) {
        enter.performClick();
      }
    }
    assertTrue(guide.isFinishing());
    // Leaving the guide starts the home again with isFirst set to true.
    Intent back = Shadows.shadowOf(guide).getNextStartedActivity();
    assertEquals(HomeMobileActivity.class.getName(), back.getComponent().getClassName());
    assertTrue(back.getBooleanExtra("isFirst", false));

    // The second launch reaches the home, and the home starts nothing after it, so the guide is
    // not shown again.
    AppRun.launch();
    Activity second = AppRun.follow();
    assertTrue(second instanceof HomeMobileActivity);
    assertNull(Shadows.shadowOf(second.getApplication()).getNextStartedActivity());
  }
}
