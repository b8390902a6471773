/*
 * Builds the subscription-centre tag list and routes taps. List rows go through selectItem, which
 * either swaps a detail fragment into R.id.scdetails or starts an activity. A tap on the search
 * field swaps SubscriptionSearchFragment into R.id.schome. onActivityCreated sets hasDetailPane
 * and restores currentChoice, while onCreateView starts SectionTagLoadTask, which later fills
 * sections and adapter and may call selectItem again. The last position of sections is the custom
 * subscription entry and is handled apart from the rest.
 */
package com.peldevo.pad.sectioncenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.fragments.ThemedFragment;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

/**
 * Lists the section tags. When the layout shows a visible R.id.scdetails pane, a choice opens in
 * that pane; otherwise it starts a new activity. The choice is kept across recreation under
 * "curChoice".
 */
public final class SectionTagListFragment extends ThemedFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
  /**
   * Set in onActivityCreated; until then it is false, so selectItem takes the activity path.
   */
  boolean hasDetailPane;
  ListView listView;
  ArrayList sections;
  SectionTagAdapter adapter;
  private ThemeManager themeHelper = ThemeManager.getInstance();
  /**
   * Index of the last chosen row, 0 by default.
   */
  int currentChoice = 0;

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    View detailsFrame = getActivity().findViewById(R.id.scdetails);
    // A pane that exists but is not VISIBLE counts as single-pane, so choices then start
    // activities.
    hasDetailPane = (detailsFrame != null) && (detailsFrame.getVisibility() == View.VISIBLE);
    if (savedInstanceState != null) {
      // The restored choice is only reapplied in two-pane mode, by SectionTagLoadTask, once the list
      // has loaded.
      currentChoice = savedInstanceState.getInt("curChoice", 0);
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.subscription_home, container, false);
    listView = (ListView) view.findViewById(R.id.subscription_center_list);
    listView.setOnItemClickListener(this);
    EditText searchEditText = (EditText) view.findViewById(R.id.search_edittext);
    if (searchEditText != null) {
      searchEditText.setOnClickListener(this);
      // TYPE_NULL keeps the soft keyboard from opening, so a tap reaches onClick instead of
      // starting text entry.
      searchEditText.setInputType(InputType.TYPE_NULL);
    }
    // Sections load in the background, so sections and adapter stay null until the task has
    // results.
    TaskExecutor.execute(new SectionTagLoadTask(this), new String[0]);
    return view;
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("curChoice", currentChoice);
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    // Passing false lets a tap on the row already shown keep its detail fragment instead of
    // rebuilding it.
    selectItem(position, false);
    if (hasDetailPane) {
      // The adapter highlight is kept only in two-pane mode, where the list stays visible next to
      // the detail.
      adapter.setSelectedPosition(position);
    }
  }

  /**
   * With reloadIfSelected set, a fresh detail fragment is built even if the pane already shows
   * this position. The load task uses this after new data arrives.
   */
  final void selectItem(int position, boolean reloadIfSelected) {
    currentChoice = position;

    if (hasDetailPane) {
      listView.setItemChecked(position, true);

      // The last entry is the custom subscription tag
      if ((sections != null) && (position == sections.size() - 1)) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.scdetails, new SubscriptionFragment());
        // Put on the back stack so Back returns to the previous detail; the ordinary detail swaps
        // below are not.
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
        return;
      }

      Fragment f = getFragmentManager().findFragmentById(R.id.scdetails);
      SectionCenterFragment df;
      // A search or subscription fragment in the pane never matches a position, so it is replaced.
      if ((f instanceof SubscriptionSearchFragment) || (f instanceof SubscriptionFragment)) {
        df = SectionCenterFragment.newInstance(position);
      }
      else {
        // Any other fragment in the pane is cast to SectionCenterFragment; an empty pane gives
        // null, which the next check handles.
        df = (SectionCenterFragment) f;
      }

      // The current detail fragment is reused only when it already shows this position and no
      // reload was asked for.
      if ((df == null) || (df.getPosition() != position) || reloadIfSelected) {
        // If the pane shows position 2, a tap on 2 without reload keeps df, while a tap on 3 or a
        // reload builds a new one.
        df = SectionCenterFragment.newInstance(position);
      }

      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.replace(R.id.scdetails, df);
      ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
      ft.commit();
    }
    else if (position == sections.size() - 1) {
      Activity activity = getActivity();
      Intent intent = new Intent();
      intent.setClass(activity, OtherActivity.class);
      intent.putExtra("position", position);
      activity.startActivity(intent);
      // Slides the new screen in from the left while this one stays put; both activity paths use
      // the same pair of animations.
      activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
    }
    else {
      Activity activity = getActivity();
      Intent intent = new Intent();
      intent.setClass(activity, SubscriptionDetailActivity.class);
      intent.putExtra("position", position);
      activity.startActivity(intent);
      activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // This is skipped until the load task has created the adapter.
    if (adapter != null) {
      // Redraws the rows each time the fragment comes back to the foreground, so they reflect the
      // data the adapter currently reads.
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public final void applyTheme() {
    super.applyTheme();
    // Uses getView(), so this must run after onCreateView. The search button is checked for null
    // because a layout may lack it.
    ImageView btnSearch = (ImageView) getView().findViewById(R.id.btn_search);
    if (btnSearch != null) {
      themeHelper.setImage(btnSearch, R.drawable.btn_search);
      themeHelper.setBackground(btnSearch, R.drawable.btn_search_background);
    }
    View searchEditText = getView().findViewById(R.id.search_edittext);
    themeHelper.setBackground(searchEditText, R.drawable.search_edit_background);
    themeHelper.setBackground(getView().findViewById(R.id.subscription_search_banner_layout), R.drawable.shadow_bottom_background);
  }

  public final void onClick(View view) {
    int id = view.getId();
    switch (id) {
      // Only the search field is handled. Its tap is logged before a new
      // SubscriptionSearchFragment is set up for R.id.schome.
      case R.id.search_edittext:
        FlurryHelper.logEventResourceParam(R.string.subscription_page_event, R.string.subscription_page_event,
            R.string.subscription_search);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Replaces the whole R.id.schome container, not the detail pane, and is put on the back
        // stack so Back returns to this list.
        ft.replace(R.id.schome, new SubscriptionSearchFragment());
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
        return;
      default:
        break;
    }
  }
}
