package com.peldevo.pad.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.peldevo.widgets.PhotoSwitcher;

import java.lang.ref.WeakReference;

/**
 * The activity is held only weakly. Message handling reads static fields of WebImageViewerActivity
 * and never reads activityRef.
 */
final class WebImageHandler extends Handler
{
  WeakReference activityRef;

  WebImageHandler(Activity paramActivity)
  {
    this.activityRef = new WeakReference(paramActivity);
  }

  public final void handleMessage(Message paramMessage)
  {
    String str = (String)paramMessage.obj;
    // Only STATE_ACTIVE (failed fetch) URLs are recorded. Other messages still reload the matching page and
    // refresh the grid.
    if (paramMessage.what == WebImageViewerActivity.STATE_ACTIVE)
      WebImageViewerActivity.loadedUrls.add(str);
    WebImagePagerAdapter adapter = WebImageViewerActivity.pagerAdapter;
    for (int i = 0; i < adapter.views.size(); i++)
    {
      PhotoSwitcher switcher = (PhotoSwitcher)adapter.views.get(i);
      if ((switcher != null) && (str.equals(switcher.getImageUrl())))
      {
        switcher.load();
        // Only the first tracked view showing this URL is loaded.
        break;
      }
    }
    WebImageViewerActivity.galleryAdapter.notifyDataSetChanged();
  }
}
