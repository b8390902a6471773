/*
 * Receives messages whose obj is an image URL and whose what is a WebImageViewerActivity state. It
 * reloads the first instantiated page that shows that URL and then refreshes the gallery grid.
 * Both are reached through static fields of WebImageViewerActivity.
 */
package com.peldevo.pad.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.peldevo.widgets.PhotoSwitcher;

import java.lang.ref.WeakReference;

final class WebImageHandler extends Handler
{
  WeakReference activityRef;

  WebImageHandler(Activity activity)
  {
    this.activityRef = new WeakReference(activity);
  }

  public final void handleMessage(Message msg)
  {
    String url = (String)msg.obj;
    // Only STATE_ACTIVE (failed fetch) URLs are recorded. Other messages still reload the matching page and
    // refresh the grid.
    if (msg.what == WebImageViewerActivity.STATE_ACTIVE)
      WebImageViewerActivity.loadedUrls.add(url);
    WebImagePagerAdapter adapter = WebImageViewerActivity.pagerAdapter;
    // Only the pages currently held in the pager adapter's list are searched; if the URL's page is
    // not instantiated, nothing reloads and only the grid refresh happens.
    for (int i = 0; i < adapter.views.size(); i++)
    {
      PhotoSwitcher switcher = (PhotoSwitcher)adapter.views.get(i);
      if ((switcher != null) && (url.equals(switcher.getImageUrl())))
      {
        switcher.load();
        break;
      }
    }
    WebImageViewerActivity.galleryAdapter.notifyDataSetChanged();
  }
}
