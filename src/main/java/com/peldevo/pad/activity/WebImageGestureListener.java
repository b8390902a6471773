/*
 * Forwards each double tap to handleDoubleClickBack; its return value tells the gesture detector
 * whether the tap was consumed.
 */
package com.peldevo.pad.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class WebImageGestureListener extends GestureDetector.SimpleOnGestureListener
{
  final WebImageViewerActivity activity;

  WebImageGestureListener(WebImageViewerActivity activity)
  {
    this.activity = activity;
  }

  public final boolean onDoubleTap(MotionEvent e)
  {
    return this.activity.handleDoubleClickBack();
  }
}
