/*
 * Reads the double_click_back setting on every double tap. When it is on, the activity finishes
 * and the tap counts as consumed; otherwise false is returned and nothing else happens.
 */
package com.peldevo.pad.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.peldevo.pad.util.ConfigPrefs;

final class XGImageGestureListener extends GestureDetector.SimpleOnGestureListener
{
  final XGImageViewActivity activity;

  XGImageGestureListener(XGImageViewActivity activity)
  {
    this.activity = activity;
  }

  public final boolean onDoubleTap(MotionEvent e)
  {
    boolean doubleClickBack = ConfigPrefs.getConfigFlag("double_click_back", activity);
    if (doubleClickBack) 
    	this.activity.finish();
    return doubleClickBack;
  }
}
