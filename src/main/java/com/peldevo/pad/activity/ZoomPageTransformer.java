package com.peldevo.pad.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

final class ZoomPageTransformer
  implements ViewPager.PageTransformer
{
  final XGImageViewActivity activity;

  ZoomPageTransformer(XGImageViewActivity paramXGImageViewActivity)
  {
    this.activity = paramXGImageViewActivity;
  }

  public final void transformPage(View paramView, float paramFloat)
  {
    int i = paramView.getWidth();
    int j = paramView.getHeight();
    if ((paramFloat >= -1.0F) && (paramFloat <= 1.0F))
    {
      // Scale falls from 1 at the centre to a floor of 0.8 from offset ±0.2 outward. For example,
      // offset 0.1 gives 0.9.
      float f1 = Math.max(0.8F, 1.0F - Math.abs(paramFloat));
      float f2 = j * (1.0F - f1) / 2.0F;
      float f3 = i * (1.0F - f1) / 2.0F;
      if (paramFloat < 0.0F)
        paramView.setTranslationX(f3 - f2 / 2.0F);
      else
        paramView.setTranslationX(f2 / 2.0F + -f3);
      paramView.setScaleX(f1);
      paramView.setScaleY(f1);
      // Maps scale 0.8..1 to alpha 0.5..1. For example, scale 0.9 gives alpha 0.75.
      paramView.setAlpha((f1 - 0.8F) / 0.19999999F * 0.5F + 0.5F);
      return;
    }
    // Pages beyond one page width from the centre are hidden.
    paramView.setAlpha(0.0F);
  }
}
