package com.peldevo.pad.activity;

import android.support.v4.view.w;
import android.view.View;
import android.view.ViewGroup;

import com.peldevo.widgets.PhotoSwitcher;

import java.util.LinkedList;

/**
 * Tracks the live PhotoSwitcher pages so WebImageHandler can find the one showing a URL that just
 * arrived.
 */
final class WebImagePagerAdapter extends w
{
  final WebImageViewerActivity activity;
  private String[] imageUrls;
  LinkedList views = new LinkedList();
  private WebImageViewerActivity viewer;

  /**
   * activity receives currentSwitcher updates. viewer is the context for new PhotoSwitchers.
   */
  public WebImagePagerAdapter(WebImageViewerActivity paramWebImageViewerActivity1, WebImageViewerActivity paramWebImageViewerActivity2, String[] paramArrayOfString)
  {
    this.activity = paramWebImageViewerActivity1;
    this.imageUrls = paramArrayOfString;
    this.viewer = paramWebImageViewerActivity2;
  }

  public final Object a(ViewGroup paramViewGroup, int paramInt)
  {
    PhotoSwitcher localPhotoSwitcher = new PhotoSwitcher(this.viewer, this.imageUrls[paramInt]);
    paramViewGroup.addView(localPhotoSwitcher, -1, -1);
    // Pages are appended as created, so the list order is not page order. The three-argument a
    // removes each one again.
    this.views.add(localPhotoSwitcher);
    return localPhotoSwitcher;
  }

  public final void a(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    PhotoSwitcher localPhotoSwitcher = (PhotoSwitcher)paramObject;
    localPhotoSwitcher.reset();
    this.views.remove(localPhotoSwitcher);
    paramViewGroup.removeView((View)paramObject);
  }

  public final boolean a(View paramView, Object paramObject)
  {
    return paramView == paramObject;
  }

  public final int c()
  {
    return this.imageUrls.length;
  }

  /**
   * Only a PhotoSwitcher replaces currentSwitcher. Any other object leaves it unchanged.
   */
  public final void b(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    if ((paramObject instanceof PhotoSwitcher))
      this.activity.currentSwitcher = ((PhotoSwitcher)paramObject);    
  }

  /**
   * Resets every tracked page, skipping nulls, then empties the list.
   */
  public final void releaseViews()
  {
    int i = 0;
    while (true)
    {
      if (i >= this.views.size())
      {
        this.views.clear();
        return;
      }
      PhotoSwitcher localPhotoSwitcher = (PhotoSwitcher)this.views.get(i);
      if (localPhotoSwitcher != null)
        localPhotoSwitcher.reset();
      i++;
    }
  }
}
