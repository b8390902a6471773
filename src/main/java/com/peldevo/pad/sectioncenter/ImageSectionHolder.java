/*
 * Holds the views of one image-style list row, plus the adapter that created the holder, so the
 * row's children are looked up only once.
 */
package com.peldevo.pad.sectioncenter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

final class ImageSectionHolder {
   final SubscribableGroupAdapter adapter;
   public FrameLayout container;
   public ImageView image;
   public TextView title;
   public ImageView newBadge;

   ImageSectionHolder(SubscribableGroupAdapter subscribableGroupAdapter) {
      adapter = subscribableGroupAdapter;
   }
}
