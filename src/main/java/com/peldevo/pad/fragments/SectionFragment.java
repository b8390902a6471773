/*
 * Base for the favorite fragments, holding the section, its loaded data and the host activity.
 * loadSection runs a SectionCountTask and passes the same type, together with the count, to the
 * subclass's onLoadComplete. goBack clears the app's saved page index, keywords and tag id before
 * going back, and onDestroy clears the current section data held in App.
 */
package com.peldevo.pad.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.task.CountCallback;
import com.peldevo.pad.task.SectionCountTask;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

public abstract class SectionFragment extends ThemedFragment implements View.OnClickListener {
  ImageView actionButton;
  Section section;
  SectionData sectionData;
  SectionCountTask countTask;
  /**
   * Set in onAttach; the host must be a BaseActivity.
   */
  BaseActivity activity;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = (BaseActivity) activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.left_button:
      goBack();
      break;
    default:
      break;
    }
  }

  /**
   * Type passes through unchanged, so onLoadComplete can tell a refresh (1) from a load-more (2).
   */
  public void loadSection(final int type) {
    countTask = new SectionCountTask(activity, section, sectionData, type, new CountCallback() {

      @Override
      public void onCountResult(final int count) {
        onLoadComplete(type, count);
      }
    });
    TaskExecutor.execute(countTask, new String[0]);
  }

  public final void goBack() {
    // Clearing the saved search state first means the next visit starts without a search.
    activity.app.clearPageIndex();
    activity.app.clearSearchKeywords();
    activity.app.clearTagId();
    activity.onBackPressed();
  }

  protected abstract void onLoadComplete(int type, int count);

  @Override
  public final void onDestroy() {
    super.onDestroy();
    App.getInstance().setCurrentSectionData(null);
  }

  @Override
  public void applyTheme() {
    // getView is null before the view exists or after it is destroyed, and then no theme is
    // applied.
    View rootView = getView();
    if (rootView != null) {
      ThemeManager.getInstance().applyBackground(
          rootView.findViewById(R.id.content_view), R.drawable.background);
    }
  }
}
