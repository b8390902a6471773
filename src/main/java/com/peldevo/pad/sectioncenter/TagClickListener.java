/*
 * Filters the fragment's list when a tag chip is tapped. It logs the event, moves the highlight
 * through selectTag, then shows either the full list for the "all" id "0" or only the merged
 * groups whose tag id equals this chip's.
 */
package com.peldevo.pad.sectioncenter;

import android.view.View;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.model.SectionGroup;

import java.util.ArrayList;

final class TagClickListener implements View.OnClickListener {
   private String tagId;
   private String tagName;
   private int tagIndex;
   final SectionCenterFragment fragment;

   public TagClickListener(SectionCenterFragment f, String tagId, String tagText, int index) {
      fragment = f;
      this.tagId = tagId;
      tagIndex = index;
      tagName = tagText;
   }
   
   @Override
   public void onClick(View v) {
      FlurryHelper.logEventResourceParam(R.string.subscription_page_event, R.string.subscription_page_event, R.string.subscription_type_switch);
      fragment.selectTag(tagIndex, tagName);
      // The "0" entry is the chip the fragment prepends; it restores fragment.sections, the list
      // as loaded before mergeAdGroups.
      if ("0".equals(tagId)) {
         BehaviorCollector.recordTagClick(fragment.sectionId, "100");
         fragment.adapter.setItems(fragment.sections);
      } else {
         BehaviorCollector.recordTagClick(tagId, "101");
         // A new list is built on each tap and handed to setItems, replacing whatever filter was
         // shown before.
         ArrayList temp = new ArrayList();
         for (int i = 0; i< fragment.sectionGroups.size(); i++) {
            SectionGroup item = (SectionGroup)fragment.sectionGroups.get(i);
            if (tagId.equals(item.getTagId())) {
               temp.add(item); 
            }
         }
         fragment.adapter.setItems(temp);
      }
   }

}
