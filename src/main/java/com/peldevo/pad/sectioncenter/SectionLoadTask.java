/*
 * Loads a section's groups off the main thread and installs them in the fragment's list.
 * doInBackground reads the cached groups from AppStorage and only on a cache miss posts to the
 * server, parses the JSON and saves it. onPostExecute then merges ads into the groups, builds the
 * adapter and clears the tag's update flag, or shows the no-content text when the result is null
 * or empty. The task writes straight into the fragment's fields, so the fragment's views must
 * exist before it runs.
 */
package com.peldevo.pad.sectioncenter;

import android.os.AsyncTask;
import android.view.View;

import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionListLoader;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class SectionLoadTask extends AsyncTask {

   final SectionCenterFragment fragment;

   @Override
   protected final Object doInBackground(Object... arg0) {
      return loadSectionGroups();
   }

   @Override
   protected final void onPostExecute(Object result) {
      ArrayList res = (ArrayList)result;
      if ((res != null) && (res.size() > 0)) {
         fragment.sections = res;
         fragment.sectionGroups = SubscriptionDetailActivity.mergeAdGroups(fragment.sections);
         // This section starts with only the groups matching the tag id the fragment's new-rank
         // button filters on.
         if ("11416".equals(fragment.sectionId)) {
            ArrayList currentItems = new ArrayList();
            for (int i = 0; i < fragment.sectionGroups.size();  i++) {
               SectionGroup item = (SectionGroup)fragment.sectionGroups.get(i);
               if ("131169".equals(item.getTagId())) {
                  currentItems.add(item); 
               }
            }
            fragment.adapter = new SubscribableGroupAdapter(fragment.getActivity(), currentItems,  fragment.sectionId);
         } else {
            fragment.adapter = new SubscribableGroupAdapter(fragment.getActivity(), fragment.sectionGroups,  fragment.sectionId);
         }
         fragment.listView.setAdapter(fragment.adapter);
         // A later load through this same tag object then skips the background refresh in
         // loadSectionGroups.
         fragment.sectionTag.setUpdate(false);
      } else {
         fragment.emptyText.setText(R.string.no_content);
         fragment.emptyProgress.setVisibility(View.GONE);       
      }
   }
   
   SectionLoadTask(SectionCenterFragment fragment) {
      super();
      this.fragment = fragment;
   }

   private ArrayList loadSectionGroups() {
      ArrayList result = null;
      try{
         String sectionId = fragment.sectionId;
         boolean update = fragment.sectionTag.isUpdate();
         result = AppStorage.loadSectionGroup(sectionId);
         // A fresh download returns early and never starts the refresh; only a cache hit reaches
         // the update check below.
         if (result == null) {
            Map params = new HashMap();
            params.put("tagid", sectionId);
            String json = HttpUtil.httpPostWithRetry(
                     "http://api.newsreader.example/i/subscriber/getsections.json"
                     + "?key=YOUR_API_KEY",
                     params);
            result = SectionListLoader.parseSectionGroups(json);
            AppStorage.saveSectionGroup(sectionId, result);
            return result;
         }
         if (update) {
            new SectionListLoader.SectionGroupUpdateTask(sectionId).start();
         }
      } catch(BaseException e) {
         e.printStackTrace();
         result = null;
      }
      return result;
   }
}
