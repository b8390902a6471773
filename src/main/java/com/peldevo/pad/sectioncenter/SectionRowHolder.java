/*
 * Bundles the child views of one list row (avatar, title, description, badge, right image, divider
 * and layouts) with the adapter that made the holder; the public fields are filled in from
 * outside.
 */
package com.peldevo.pad.sectioncenter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class SectionRowHolder {
   final SubscribableGroupAdapter adapter;
   public ImageView avatar;
   public TextView title;
   public TextView description;
   public ImageView newBadge;
   public FrameLayout avatarLayout;
   public ImageView rightImage;
   public RelativeLayout rowLayout;
   public ImageView divider;

   SectionRowHolder(SubscribableGroupAdapter subscribableGroupAdapter) {
      adapter = subscribableGroupAdapter;
   }
}
