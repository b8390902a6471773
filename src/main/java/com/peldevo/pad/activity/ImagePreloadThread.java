package com.peldevo.pad.activity;

import android.os.Process;

import com.peldevo.pad.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;

final class ImagePreloadThread extends Thread
{
  final WebImageViewerActivity activity;

  ImagePreloadThread(WebImageViewerActivity paramWebImageViewerActivity)
  {
    this.activity = paramWebImageViewerActivity;
  }

  public final void run()
  {
    // Background priority (10) keeps preloading from competing with the UI thread.
    Process.setThreadPriority(10);
    ArrayList pendingUrls = new ArrayList(Arrays.asList(activity.imageUrls));
    while (pendingUrls.size() > 0)
    {
      if (activity.backPressed)
        break;
      // Each pass moves the next image, then the previous one, to the front. It then takes the
      // current image if still pending, so the order is current, next, previous, then the rest.
      // Index 0 is never promoted as a previous neighbour.
      int i = -1 + activity.currentIndex;
      int j = 1 + activity.currentIndex;
      if ((i > 0) && (pendingUrls.contains(activity.imageUrls[i])))
      {
        pendingUrls.remove(activity.imageUrls[i]);
        pendingUrls.add(0, activity.imageUrls[i]);
      }
      if ((j < activity.imageUrls.length) && (pendingUrls.contains(activity.imageUrls[j])))
      {
        pendingUrls.remove(activity.imageUrls[j]);
        pendingUrls.add(0, activity.imageUrls[j]);
      }
      String str;
      if (pendingUrls.remove(activity.imageUrls[activity.currentIndex]))
        str = activity.imageUrls[activity.currentIndex];
      else
        str = (String)pendingUrls.remove(0);
      // A true result marks the grid entry loaded and posts STATE_IDLE. Otherwise STATE_ACTIVE is
      // posted.
      if (HttpUtil.downloadIfMissing(str))
      {
        WebImageViewerActivity.galleryAdapter.markLoaded(str);
        activity.sendHandlerMessage(str, WebImageViewerActivity.STATE_IDLE);
      }
      else
      {
        activity.sendHandlerMessage(str, WebImageViewerActivity.STATE_ACTIVE);
      }
    }
  }
}
