/*
 * Pager adapter that makes one ZoomableImageView per URL and tracks the live pages in views.
 * setPrimaryItem makes a page the activity's current one by storing its index and view in the
 * activity and activating it. destroyItem deactivates a page before dropping it. selectionPending
 * stops repeated setPrimaryItem calls for the same page from activating it again.
 */
package com.peldevo.pad.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.peldevo.widgets.ZoomableImageView;

import java.util.LinkedList;

final class XGImagePagerAdapter extends PagerAdapter
{
  final XGImageViewActivity activity;
  private boolean selectionPending = false;
  private String[] imageUrls;
  LinkedList views = new LinkedList();
  private XGImageViewActivity viewer;

  public XGImagePagerAdapter(XGImageViewActivity activity, XGImageViewActivity viewer, String[] imageUrls)
  {
    this.activity = activity;
    this.imageUrls = imageUrls;
    this.viewer = viewer;
  }

  public final Object instantiateItem(ViewGroup container, int position)
  {
    ZoomableImageView imageView = new ZoomableImageView(this.viewer, this.imageUrls[position]);
    // The two -1 values are MATCH_PARENT, so the page fills the pager in both directions.
    container.addView(imageView, -1, -1);
    this.views.add(imageView);
    // Creating any page lets the next setPrimaryItem call activate the current index again.
    this.selectionPending = false;
    return imageView;
  }

  public final void destroyItem(ViewGroup container, int position, Object object)
  {
    ZoomableImageView imageView = (ZoomableImageView)object;
    imageView.deactivate();
    this.views.remove(imageView);
    container.removeView((View)object);
  }

  public final boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }

  public final int getCount()
  {
    return this.imageUrls.length;
  }

  public final void setPrimaryItem(ViewGroup container, int position, Object object)
  {
    // With currentIndex 2 and selectionPending true, a call for position 2 is skipped, while
    // position 3 activates page 3. Once instantiateItem has cleared the flag, position 2 would
    // activate again.
    if (((object instanceof ZoomableImageView)) && ((this.activity.currentIndex != position) || (!this.selectionPending)))
    {
      this.selectionPending = true;
      this.activity.currentIndex = position;
      this.activity.imageContainer = ((ZoomableImageView)object);
      this.activity.imageContainer.activate();
    }
  }
}
