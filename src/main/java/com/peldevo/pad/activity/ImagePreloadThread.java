/*
 * Downloads every image URL of the viewer in the background, one per loop pass, and reports each
 * outcome to the activity through sendHandlerMessage. A work list copied from imageUrls shrinks by
 * one URL per pass. Before each pick, the neighbours of currentIndex are moved to its front, so
 * the pages beside the one on screen load first. The loop ends when the list is empty or
 * backPressed is set.
 */
package com.peldevo.pad.activity;

import android.os.Process;

import com.peldevo.pad.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;

final class ImagePreloadThread extends Thread
{
  final WebImageViewerActivity activity;

  ImagePreloadThread(WebImageViewerActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND, which keeps these downloads behind the UI
    // thread.
    Process.setThreadPriority(10);
    ArrayList pendingUrls = new ArrayList(Arrays.asList(activity.imageUrls));
    while (pendingUrls.size() > 0)
    {
      if (activity.backPressed)
        break;
      int previousIndex = -1 + activity.currentIndex;
      int nextIndex = 1 + activity.currentIndex;
      if ((previousIndex > 0) && (pendingUrls.contains(activity.imageUrls[previousIndex])))
      {
        pendingUrls.remove(activity.imageUrls[previousIndex]);
        pendingUrls.add(0, activity.imageUrls[previousIndex]);
      }
      if ((nextIndex < activity.imageUrls.length) && (pendingUrls.contains(activity.imageUrls[nextIndex])))
      {
        pendingUrls.remove(activity.imageUrls[nextIndex]);
        // This goes in after the previous neighbour, so it ends up first: with currentIndex 3 the
        // list starts with index 4, then index 2.
        pendingUrls.add(0, activity.imageUrls[nextIndex]);
      }
      String url;
      // remove returns true only if the current URL was still pending, so the image on screen is
      // fetched before anything else; otherwise the head of the list is taken.
      if (pendingUrls.remove(activity.imageUrls[activity.currentIndex]))
        url = activity.imageUrls[activity.currentIndex];
      else
        url = (String)pendingUrls.remove(0);
      // A true result marks the grid entry loaded and posts STATE_IDLE. Otherwise STATE_ACTIVE is
      // posted.
      if (HttpUtil.downloadIfMissing(url))
      {
        WebImageViewerActivity.galleryAdapter.markLoaded(url);
        activity.sendHandlerMessage(url, WebImageViewerActivity.STATE_IDLE);
      }
      else
      {
        activity.sendHandlerMessage(url, WebImageViewerActivity.STATE_ACTIVE);
      }
    }
  }
}
