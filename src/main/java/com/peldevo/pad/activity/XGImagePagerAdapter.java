package com.peldevo.pad.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.peldevo.widgets.ZoomableImageView;

import java.util.LinkedList;

final class XGImagePagerAdapter extends PagerAdapter
{
  final XGImageViewActivity activity;
  /**
   * Set after a page is activated and cleared whenever a page is created.
   */
  private boolean selectionPending = false;
  private String[] imageUrls;
  LinkedList views = new LinkedList();
  private XGImageViewActivity viewer;

  public XGImagePagerAdapter(XGImageViewActivity paramXGImageViewActivity1, XGImageViewActivity paramXGImageViewActivity2, String[] paramArrayOfString)
  {
    this.activity = paramXGImageViewActivity1;
    this.imageUrls = paramArrayOfString;
    this.viewer = paramXGImageViewActivity2;
  }

  public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
  {
    ZoomableImageView imageView = new ZoomableImageView(this.viewer, this.imageUrls[paramInt]);
    paramViewGroup.addView(imageView, -1, -1);
    this.views.add(imageView);
    // Creating any page lets the next b call activate the current index again.
    this.selectionPending = false;
    return imageView;
  }

  public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    ZoomableImageView imageView = (ZoomableImageView)paramObject;
    // Deactivated before removal, and untracked so views holds only pages still in the container.
    imageView.deactivate();
    this.views.remove(imageView);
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

  public final void setPrimaryItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    // Activates only when the index changes or a page was created since the last activation, so
    // repeated calls for one page do nothing.
    if (((paramObject instanceof ZoomableImageView)) && ((this.activity.currentIndex != paramInt) || (!this.selectionPending)))
    {
      this.selectionPending = true;
      this.activity.currentIndex = paramInt;
      this.activity.imageContainer = ((ZoomableImageView)paramObject);
      this.activity.imageContainer.activate();
    }
  }
}
