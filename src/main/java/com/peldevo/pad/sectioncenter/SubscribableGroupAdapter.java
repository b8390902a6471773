/*
 * Binds SectionGroup items to list rows and lets the user subscribe to or unsubscribe from each
 * group through SectionManager. getView picks one of two layouts per item and caches view lookups
 * in a holder stored as the view's tag. For standard rows it also wires a toggle whose click
 * changes the subscription and calls notifyDataSetChanged, so every row is bound again with the
 * new icon. Adds are recorded through BehaviorCollector with sourcePage or with fixed codes,
 * depending on isSpecialMode. Ad items report an impression each time they are bound.
 */
package com.peldevo.pad.sectioncenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for SectionGroup rows. Each row is either an image tile or a standard row with an
 * avatar, a description and an add/remove toggle.
 */
public final class SubscribableGroupAdapter extends BaseAdapter {
   
   private ArrayList items;
   private LayoutInflater inflater;
   private ThemeManager themeHelper;
   /**
    * Set only by enableSpecialMode and never cleared. While it is true, adds are recorded with the
    * fixed codes even when a source page was given.
    */
   boolean isSpecialMode = false;
   /**
    * Stays null when the two-argument constructor is used, which sends every add to the fixed-code
    * branch of the recording.
    */
   String sourcePage = null;
   SectionManager sectionManager;
   Activity activity;

   /**
    * The from value becomes sourcePage. An empty string acts like null, because the click handler
    * tests it with TextUtils.isEmpty.
    */
   public SubscribableGroupAdapter(Activity activity, List list, String from) {
      super();
      initialize(activity, list);
      sourcePage = from;
   }

   public SubscribableGroupAdapter(Activity activity, List list) {
      super();
      initialize(activity, list);
   }
   
   private void initialize(Activity activity, List list) {
      this.activity = activity;
      sectionManager = SectionManager.getInstance();
      // The list is cast, not copied, so the adapter and the caller share one list. A List that is
      // not an ArrayList throws ClassCastException here.
      items = (ArrayList) list;
      // Rows are inflated from the application context held by App, so the activity field is kept
      // separately for the toast shown on a failed add.
      inflater = LayoutInflater.from(App.getInstance());
      themeHelper = ThemeManager.getInstance();
   }

   public void enableSpecialMode() {
      isSpecialMode = true;
   }

   @Override
   public int getCount() {
      // The count reads the shared list directly, so items the caller adds to it appear after the
      // next notifyDataSetChanged.
      return items.size();
   }

   @Override
   public Object getItem(int position) {
      return items.get(position);
   }

   @Override
   public long getItemId(int position) {
      // The position is used as the id, so an id belongs to a position and not to a group, and it
      // changes when the list changes.
      return position;
   }
   
   /**
    * Replaces the backing list and redraws. The given list is shared, not copied.
    */
   public void setItems(ArrayList items) {
      this.items = items;
      notifyDataSetChanged();
   }

   /**
    * The image tile is used only when the group has an image and the device is not a phone; every
    * other item gets the standard row.
    */
   @Override
   public View getView(final int index, View convertView, ViewGroup parent) {
      
      SectionRowHolder holder = null;
      // Every item must be a SectionGroup; any other element type throws ClassCastException here.
      final SectionGroup item = (SectionGroup) getItem(index);
      
      String image = item.getImage(); 
      boolean isFromAd = item.isFromAd();
      if (image != null && DeviceUtil.isTablet()){
         ImageSectionHolder imageHolder = null;
         // A recycled view is reused only if its tag holds the matching holder type. When row
         // types alternate, views are inflated again instead of being bound to the wrong layout.
         if (convertView != null && convertView.getTag() instanceof ImageSectionHolder) {
            imageHolder = (ImageSectionHolder)convertView.getTag();
         } else {
            convertView = inflater.inflate(R.layout.subscription_image_row, null);
            imageHolder = new ImageSectionHolder(this);
            imageHolder.title = (TextView)convertView.findViewById(R.id.section_title);
            imageHolder.newBadge = (ImageView)convertView.findViewById(R.id.new_section);
            imageHolder.image = (ImageView)convertView.findViewById(R.id.section_image);
            imageHolder.container = (FrameLayout)convertView.findViewById(R.id.common_section_row);
            convertView.setTag(imageHolder);
         }
         // Image tiles get no add/remove toggle and no description; only the image, the title and
         // the new badge are bound.
         ImageHelper.displayImage(image, imageHolder.image);
         imageHolder.title.setText(item.getTitle());
         
         // The badge view may be absent from the layout, so null is tolerated. When it is present
         // it is always set to VISIBLE or GONE, so a recycled row never keeps an earlier item's
         // badge.
         if (imageHolder.newBadge != null) {
            if (item.isNewSection()) {
               imageHolder.newBadge.setVisibility(View.VISIBLE);
            }else {
               imageHolder.newBadge.setVisibility(View.GONE);
            }
         }
         
         // The background is applied on every bind, so a theme change shows when the rows are next
         // drawn.
         themeHelper.applyBackground(imageHolder.container, R.drawable.subscription_image_row_forceground);
      } else {
         if (convertView!= null && convertView.getTag() instanceof SectionRowHolder) {
            holder = (SectionRowHolder) convertView.getTag();
         } else {
            convertView = inflater.inflate(R.layout.subscription_row, null);
            
            holder = new SectionRowHolder(this);
            
            holder.avatar = (ImageView)convertView.findViewById(R.id.section_avatar);
            holder.title = (TextView) convertView.findViewById(R.id.section_title);
            holder.description = (TextView) convertView.findViewById(R.id.section_description);
            holder.newBadge = (ImageView) convertView.findViewById(R.id.new_section);
            holder.avatarLayout = (FrameLayout)convertView.findViewById(R.id.section_avatar_layout);
            holder.rightImage = (ImageView)convertView.findViewById(R.id.right_image);
            holder.rowLayout = (RelativeLayout)convertView.findViewById(R.id.common_section_row);
            holder.divider = (ImageView)convertView.findViewById(R.id.divider);
            
            convertView.setTag(holder);
         }
         
         holder.title.setText(item.getTitle());
         
         // Only an empty description hides the field; any other value is shown.
         if (!"".equals(item.getDescription())) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(item.getDescription());
         } else {
            holder.description.setVisibility(View.GONE);
         }
         
         // The toggle listener is set again on every bind. Rows are recycled, and each listener
         // captures this row's item, so a listener left from an earlier bind would act on the
         // wrong group.
         if (sectionManager.containsSection(item.getSectionId(), item.getSectionType())){
            themeHelper.applyBackground(holder.rightImage, R.drawable.icon_added);
            holder.rightImage.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // Removal goes by section id alone and, unlike adding, does not check the
                  // network.
                  sectionManager.removeSectionById(item.getSectionId());
                  notifyDataSetChanged();
               }
            });
         } else { 
            themeHelper.applyBackground(holder.rightImage, R.drawable.icon_add);
            holder.rightImage.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // Adding needs a network connection. Without one, a toast is shown and nothing
                  // is added.
                  if (!NetworkUtil.isNetworkConnected()) {
                     ActivityNavigator.showToast(R.string.content_not_added, activity);
                     return;
                  }
                  // notifyDataSetChanged binds all rows again, which gives this row the added icon
                  // and the remove listener.
                  sectionManager.addGroup(item);
                  notifyDataSetChanged();
                  // The source page is recorded only when one was given and special mode is off.
                  // Otherwise the fixed codes "100" and "200" are recorded.
                  if(!isSpecialMode && !TextUtils.isEmpty(sourcePage)) {
                     BehaviorCollector.recordSectionTag(item.getSectionId(),
                           item.getSectionType().value + "", sourcePage, "100", 1);
                  } else {
                     BehaviorCollector.recordSectionTag(item.getSectionId(),
                           item.getSectionType().value + "", "100", "200", 1);
                  }
               }
            });
         }
         
         holder.avatar.setVisibility(View.VISIBLE);
            String avatarUrl = item.getAvatar();
            holder.avatar.setTag(avatarUrl);
            int defaultAvatar = R.drawable.icon_custom_defaut;
            // The placeholder passed to ImageHelper depends on the theme: the night drawable is
            // used unless the day theme is on.
            if (!themeHelper.isDayTheme()) {
               defaultAvatar = R.drawable.night_icon_custom_defaut;
            }
            // Items with these two tag ids show a rank badge; all others show their avatar or the
            // theme's default avatar.
            if (!"131170".equals(item.getTagId()) && !"131169".equals(item.getTagId())) {
               ImageHelper.displayImageOrPlaceholder(avatarUrl, holder.avatar, defaultAvatar);
               themeHelper.applyBackground(holder.avatarLayout, R.drawable.subscription_avatar_forebackground);
            } else {
               // Ranking lists show a rank badge instead of the avatar
               int order = index + 1;
               // Ranks above 10 share one badge. Index 0 gives "rank_1", index 9 gives "rank_10",
               // and index 14 gives "rank_11".
               if (order > 10) order = 11;
               // The drawable is looked up by name through ThemeManager, so rank_1 through rank_11
               // are the only names this code asks for.
               int resId = ThemeManager.getInstance().resourceIdFor("rank_"+order);
               holder.avatar.setImageResource(resId);
               // The foreground of the avatar layout is cleared, so no frame is drawn over the
               // rank badge.
               holder.avatarLayout.setForeground(null);
            }

         if (holder.newBadge != null) {
            if (item.isNewSection()) {
               holder.newBadge.setVisibility(View.VISIBLE);
            }else {
               holder.newBadge.setVisibility(View.GONE);
            }
         }
         
         // The row and divider backgrounds are set on every bind, so recycled rows pick up the
         // current theme.
         themeHelper.applyBackground(holder.rowLayout, R.drawable.card_row_background);
         themeHelper.applyBackground(holder.divider, R.drawable.divider_background);
      }
      
      // Report the ad impression
      if (isFromAd) {
         Advertisement.sendUrl(item.getList_show());
      }
      return convertView;
   }

   /**
    * A row whose group has a null title cannot be clicked. A null item stays enabled.
    */
   @Override
   public boolean isEnabled(int position) {
      SectionGroup user = (SectionGroup) getItem(position);
      if (user == null) {
         return true;
      } else if (user.getTitle() == null) {
         return false;
      } else {
         return true;
      }
   }
}
