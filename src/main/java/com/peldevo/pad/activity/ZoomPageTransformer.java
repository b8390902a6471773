/*
 * Shrinks and fades pages as they move away from the centre of the pager. Within one page of the
 * centre, the scale drops from 1 to no less than 0.8 and alpha falls with it from 1 to 0.5. Pages
 * further away are hidden.
 */
package com.peldevo.pad.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

final class ZoomPageTransformer
  implements ViewPager.PageTransformer
{
  final XGImageViewActivity activity;

  ZoomPageTransformer(XGImageViewActivity activity)
  {
    this.activity = activity;
  }

  public final void transformPage(View page, float position)
  {
    int pageWidth = page.getWidth();
    int pageHeight = page.getHeight();
    if ((position >= -1.0F) && (position <= 1.0F))
    {
      // Position 0.1 gives scale 0.9, and position 0.5 hits the 0.8 floor.
      float scaleFactor = Math.max(0.8F, 1.0F - Math.abs(position));
      float vertMargin = pageHeight * (1.0F - scaleFactor) / 2.0F;
      float horzMargin = pageWidth * (1.0F - scaleFactor) / 2.0F;
      // With width 800, height 400 and scale 0.8, horzMargin is 80 and vertMargin is 40. A page on
      // the left then shifts right by 60 and one on the right shifts left by 60, both toward the
      // centre.
      if (position < 0.0F)
        page.setTranslationX(horzMargin - vertMargin / 2.0F);
      else
        page.setTranslationX(vertMargin / 2.0F + -horzMargin);
      page.setScaleX(scaleFactor);
      page.setScaleY(scaleFactor);
      // Maps scale 0.8 to 1.0 onto alpha 0.5 to about 1.0; scale 0.9 gives 0.75.
      page.setAlpha((scaleFactor - 0.8F) / 0.19999999F * 0.5F + 0.5F);
      return;
    }
    // Only alpha changes here; the scale and translation from the last in-range call stay as they
    // were.
    page.setAlpha(0.0F);
  }
}
