/*
 * Loads a section's data off the UI thread for SubscriptionPreviewActivity, then fills either its
 * list or its empty view. loadData runs in the background and returns null when loading throws
 * BaseException. onPostExecute treats null and zero items alike, swapping the empty view's spinner
 * for a no-content message. Otherwise it builds an ItemListAdapter over the data and attaches it
 * to the activity's list.
 */
package com.peldevo.pad.sectioncenter;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.ItemListAdapter;
import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.SectionData;

final class SectionDataLoadTask extends AsyncTask {
  final SubscriptionPreviewActivity activity;

  SectionDataLoadTask(SubscriptionPreviewActivity subscriptionPreviewActivity) {
    activity = subscriptionPreviewActivity;
  }

  protected final Object doInBackground(Object[] arg0) {
    return loadData();
  }

  protected final void onPostExecute(Object result) {
    SectionData sectionData = (SectionData) result;
    if ((sectionData == null) || (sectionData.getItemCount() == 0)) {
      activity.emptyView.findViewById(R.id.empty_progress).setVisibility(View.GONE);
      ((TextView) activity.emptyView.findViewById(R.id.empty_text)).setText("暂无内容");
    }
    else {
      activity.adapter = new ItemListAdapter(activity, sectionData);
      activity.listView.setAdapter(activity.adapter);
    }
  }

  private SectionData loadData() {
    SectionData sectionData = null;
    try {
      sectionData = SectionLoader.getSectionData(activity.section);
      // Only non-empty data becomes the app's current section state, along with the section and a
      // matching banner ad detail. An empty load leaves the previous current section in place.
      if ((sectionData != null) && (sectionData.getItemCount() != 0)) {
        activity.app.setCurrentSectionData(sectionData);
        activity.app.setCurrentSection(activity.section);
        Advertisement advertisement = activity.app.getAdvertisement();
        if (advertisement != null) {
          Advertisement.AdDetail adDetail = Advertisement.getTargetBannerAdDetail(advertisement,
              activity.section.getId(), activity.section.getSectionType().value);
          activity.app.setCurrentAdDetail(adDetail);
        }
      }
    } catch (BaseException e) {
      sectionData = null;
    }
    return sectionData;
  }
}
