/*
 * Fetches the section tag list on a background thread and hands it to a SectionTagListFragment on
 * the UI thread. doInBackground calls SectionListLoader.loadTags and keeps any BaseException in
 * loadError. onPostExecute then appends a fixed custom-subscription tag, stores the list and a new
 * SectionTagAdapter in the owner's fields, publishes the list on App, and in the two-pane layout
 * selects the owner's current choice again. The task writes owner.sections, owner.adapter and the
 * list view directly.
 */
package com.peldevo.pad.sectioncenter;

import android.os.AsyncTask;
import android.widget.ListView;

import com.peldevo.pad.api.SectionListLoader;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.SectionTag;

import java.util.ArrayList;

/**
 * Loads the section tags off the UI thread and fills the owning fragment's list.
 */
final class SectionTagLoadTask extends AsyncTask {
  /**
   * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after
   * doInBackground returns, so the two never touch it at the same time.
   */
  private BaseException loadError = null;

  final SectionTagListFragment owner;

  SectionTagLoadTask(SectionTagListFragment sectionCenterFragment) {
    owner = sectionCenterFragment;
  }

  protected final void onPreExecute() {}

  protected final Object doInBackground(Object[] arg0) {
    return loadSections();
  }

  protected final void onPostExecute(Object result) {
    @SuppressWarnings("unchecked")
    ArrayList<SectionTag> sectionTags = (ArrayList<SectionTag>) result;
    // On an error, null or an empty list, nothing changes: sections and adapter stay as they were
    // and the list stays empty.
    if ((loadError != null) || (sectionTags == null) || sectionTags.isEmpty()) {
      return;
    }

    SectionTag otherTag = new SectionTag();
    otherTag.setTitle("自定义订阅");
    otherTag.setTagList(new ArrayList<>());
    otherTag.setDescription();
    otherTag.setAvatar("http://static.example/client/tag/images/self2x.png");
    // The custom tag must stay last, because selectItem treats index size() - 1 as this entry.
    sectionTags.add(otherTag);
    owner.sections = sectionTags;
    owner.adapter = new SectionTagAdapter(owner.sections);
    if (owner.listView != null) {
      owner.listView.setAdapter(owner.adapter);
    }

    // App is updated only after a successful load, so a failed load leaves App's list as it was.
    App.getInstance().setSectionTagList(owner.sections);

    if (owner.hasDetailPane) {
      owner.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      // Reloading the saved or default choice makes the pane match the new data.
      owner.selectItem(owner.currentChoice, true);
    }
  }

  private ArrayList loadSections() {
    ArrayList tagList = null;
    try {
      tagList = SectionListLoader.loadTags();
    } catch (BaseException e) {
      // The error is kept for onPostExecute, and tagList stays null.
      loadError = e;
    }
    return tagList;
  }
}
