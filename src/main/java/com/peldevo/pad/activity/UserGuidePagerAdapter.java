/*
 * Builds one guide page per drawable id in activity.guideImages; getCount reads the same array, so
 * every position indexes it directly. Each page object is the inflated view itself, added to and
 * removed from the pager container. The last page also shows a button that calls enterHome.
 */
package com.peldevo.pad.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peldevo.pad.R;

final class UserGuidePagerAdapter extends PagerAdapter
{
  final UserGuideActivity activity;
  LayoutInflater inflater;

  public UserGuidePagerAdapter(UserGuideActivity activity, Context context)
  {
    this.activity = activity;
    this.inflater = LayoutInflater.from(context);
  }

  public final Object instantiateItem(ViewGroup container, int position)
  {
    // Inflated without a parent; the view is attached to the container further down.
    View pageView = this.inflater.inflate(R.layout.user_guide, null);
    ((ImageView)pageView.findViewById(R.id.update_despimg)).setImageResource(activity.guideImages[position]);
    Object enterButton;
    // With four images this holds only for position 3.
    if (position == -1 + activity.guideImages.length)
    {
      enterButton = pageView.findViewById(R.id.enter_home);
      ((View)enterButton).setVisibility(View.VISIBLE);
      ((View)enterButton).setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          activity.enterHome();
        }
      });
    }
    // The view added is the object returned, so the identity check in isViewFromObject and the
    // removal in destroyItem both match it.
    container.addView(pageView, 0);
    return pageView;
  }

  public final void destroyItem(ViewGroup container, int position, Object object)
  {
    // Removes the same view that instantiateItem returned, since the page object is that view.
    container.removeView((View)object);
  }

  public final boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }

  public final int getCount()
  {
    return activity.guideImages.length;
  }
}
