package com.peldevo.pad.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.peldevo.widgets.PhotoSwitcher;

import java.util.LinkedList;

/**
 * Tracks the live PhotoSwitcher pages so WebImageHandler can find the one showing a URL that just
 * arrived.
 */
final class WebImagePagerAdapter extends PagerAdapter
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

  public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
  {
    PhotoSwitcher switcher = new PhotoSwitcher(this.viewer, this.imageUrls[paramInt]);
    paramViewGroup.addView(switcher, -1, -1);
    // Pages are appended as created, so the list order is not page order. The three-argument a
    // removes each one again.
    this.views.add(switcher);
    return switcher;
  }

  public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    PhotoSwitcher switcher = (PhotoSwitcher)paramObject;
    switcher.reset();
    this.views.remove(switcher);
    paramViewGroup.removeView((View)paramObject);
  }

  public final boolean isViewFromObject(View paramView, Object paramObject)
  {
    return paramView == paramObject;
  }

  public final int getCount()
  {
    return this.imageUrls.length;
  }

  /**
   * Only a PhotoSwitcher replaces currentSwitcher. Any other object leaves it unchanged.
   */
  public final void setPrimaryItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    if ((paramObject instanceof PhotoSwitcher))
      this.activity.photoSwitcher = ((PhotoSwitcher)paramObject);    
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
      PhotoSwitcher switcher = (PhotoSwitcher)this.views.get(i);
      if (switcher != null)
        switcher.reset();
      i++;
    }
  }
}
