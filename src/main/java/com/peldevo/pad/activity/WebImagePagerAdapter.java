/*
 * Pager adapter that makes one PhotoSwitcher per URL, using viewer to build the pages and activity
 * to receive the primary one. views holds the pages that are currently instantiated, and
 * WebImageHandler searches it by URL. destroyItem resets and drops each page, and releaseViews
 * resets all remaining ones and empties the list.
 */
package com.peldevo.pad.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.peldevo.widgets.PhotoSwitcher;

import java.util.LinkedList;

final class WebImagePagerAdapter extends PagerAdapter
{
  final WebImageViewerActivity activity;
  private String[] imageUrls;
  LinkedList views = new LinkedList();
  private WebImageViewerActivity viewer;

  public WebImagePagerAdapter(WebImageViewerActivity activity, WebImageViewerActivity viewer, String[] imageUrls)
  {
    this.activity = activity;
    this.imageUrls = imageUrls;
    this.viewer = viewer;
  }

  public final Object instantiateItem(ViewGroup container, int position)
  {
    PhotoSwitcher switcher = new PhotoSwitcher(this.viewer, this.imageUrls[position]);
    // Both -1 values are MATCH_PARENT, so each page fills the pager.
    container.addView(switcher, -1, -1);
    // Pages are appended as created, so the list order is not page order. destroyItem
    // removes each one again.
    this.views.add(switcher);
    return switcher;
  }

  public final void destroyItem(ViewGroup container, int position, Object object)
  {
    PhotoSwitcher switcher = (PhotoSwitcher)object;
    switcher.reset();
    this.views.remove(switcher);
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
    // The pager calls this repeatedly; each call points activity.photoSwitcher at the current page
    // so the activity acts on the page being shown.
    if ((object instanceof PhotoSwitcher))
      this.activity.photoSwitcher = ((PhotoSwitcher)object);    
  }

  public final void releaseViews()
  {
    int i = 0;
    while (true)
    {
      // The list is cleared only after every entry has been reset; the views are not removed from
      // any container here.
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
