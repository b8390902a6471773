/*
 * Shows favorites as a pull-to-refresh list. It picks cloud or local favorites by login state and
 * loads them with SectionLoadTask, and only then attaches the adapter, the row clicks and the
 * refresh listener. A pull from the top asks the base class for load type 1 and any other pull for
 * type 2. onLoadComplete pushes the new items into the adapter or shows a toast when none came,
 * then ends the refresh. Row taps map the list position to an item index and open the detail view.
 * The 264 result restores the list position, and applyTheme reskins the refresh views, banner and
 * list.
 */
package com.peldevo.pad.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.activity.FavTagMobileActivity;
import com.peldevo.pad.adapter.ItemListAdapter;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.task.SectionLoadTask;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.pad.util.TimeFormatter;

public final class FavListFragment extends SectionFragment implements AdapterView.OnItemClickListener {
  PullToRefreshListView pullListView;
  private View rootView;
  private View emptyView;
  private ListView innerListView;

  private TextView emptyText;
  private ProgressBar emptyProgress;
  private ItemListAdapter adapter;
  /**
   * Hides SectionFragment.activity; both hold the same host after onAttach, because super.onAttach
   * sets the other one.
   */
  BaseActivity activity;
  ThemeManager themeManager;
  private OnRefreshListener refreshListener = new OnRefreshListener() {

    // the load type follows pullListView.hasPullFromTop(): 1 when it returns true, 2 otherwise, and
    // onLoadComplete branches on exactly these two values
    @Override
    public final void onRefresh() {
      if (pullListView.hasPullFromTop()) {
        loadSection(1);
      } else {
        loadSection(2);
      }
    }
  };

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = (BaseActivity) activity;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Kept for applyTheme, which reads drawables and colors from it.
    themeManager = ThemeManager.getInstance();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fav_item_list, container, false);
    emptyView = rootView.findViewById(R.id.empty_view);
    emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
    emptyProgress = (ProgressBar) emptyView.findViewById(R.id.empty_progress);
    {
      // The loading text and spinner stay until the load callback hides the empty view or swaps in
      // the no-content text.
      emptyText.setText("加载中...");
      emptyProgress.setVisibility(View.VISIBLE);
    }
    pullListView = (PullToRefreshListView) rootView.findViewById(R.id.item_list);
    pullListView.setPullToRefreshEnabled(true);

    innerListView = pullListView.getRefreshableView();
    // No fading edge and a transparent cache color hint let the themed background show through
    // while the list scrolls.
    innerListView.setFadingEdgeLength(0);
    innerListView.setCacheColorHint(Color.TRANSPARENT);
    return rootView;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (AccountUtil.isLoggedIn()) {
      section = SectionFactory.createCloudFavorite();
    } else {
      section = SectionFactory.createLocalFavorite();
    }
    if (section == null) {
      emptyText.setText(R.string.no_content);
      emptyProgress.setVisibility(View.GONE);
    } else {
      String title = section.getTitle();
      activity.setBannerText(title);
      // The left button routes to SectionFragment.onClick, which calls goBack.
      activity.setLeftButton(R.drawable.home_slide, this);
      // Only logged-in users, who get cloud favorites, get the search button.
      if (AccountUtil.isLoggedIn()) {
        activity.setRightButton(R.drawable.btn_search, new View.OnClickListener() {

          @Override
          public final void onClick(View v) {
            // Records an analytics event before opening the tag search screen.
            FlurryHelper.logEventResourceParam(R.string.event_fav_search_way,
                R.string.event_fav_search_item, R.string.event_fav_search_click);
            Intent intent = new Intent();
            intent.setClass(getActivity(), FavTagMobileActivity.class);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
          }
        });
      }
      // the list gets its adapter, row clicks and pull refresh once the favorites arrive, and until
      // then the empty view keeps showing
      TaskExecutor.execute(new SectionLoadTask(section, new SectionDataCallback() {

        @Override
        public void onSectionDataLoaded(SectionData data) {
          sectionData = data;
          adapter = new ItemListAdapter(activity, sectionData);
          innerListView.setAdapter(adapter);
          innerListView.setOnItemClickListener(FavListFragment.this);
          pullListView.setOnRefreshListener(refreshListener);
          emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onDataChanged() {
          emptyText.setText(R.string.no_content);
          emptyProgress.setVisibility(View.GONE);
        }
      }), new String[0]);
    }
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    // Rows after the ad and the header views are not items. For example, with adPosition 3 and one
    // header, a tap at 5 becomes 4 and then item 3.
    int pos = position;
    if (adapter.adPosition != -1 && position > adapter.adPosition) {
      pos--;
    }
    pos = pos - innerListView.getHeaderViewsCount();

    // The section and its data are stored in App before the detail view opens with the item index.
    App.getInstance().setCurrentSection(section);
    App.getInstance().setCurrentSectionData(sectionData);
    ActivityNavigator.openDetailFromFavorites(activity, pos, true);
  }

  @Override
  public final void loadSection(int type) {
    super.loadSection(type);
  }

  @Override
  protected final void onLoadComplete(int type, int count) {
    // Type 1 is a pull from the top: new items replace the adapter's and the list scrolls to the
    // top. Cloud favorites start a sync even when nothing new came.
    if (type == 1) {
      if (count == 0) {
        activity.showToast(R.string.no_new_content);
      } else {
        adapter.setItems(sectionData.getItems());
        if (pullListView != null) {
          innerListView.setSelection(0);
        }
      }
      if (section.getSectionType() == SectionType.CLOUD_FAVORITE) {
        ActivityNavigator.startFavSync(activity, true);
      }
      String lastUpdateTime = null;
      // An update time of 0 means none is known, so null is passed as the last refresh time.
      if (section.getUpdateTime() != 0) {
        lastUpdateTime = TimeFormatter.formatTime(section.getUpdateTime());
      }
      pullListView.setLastRefrshTime(lastUpdateTime);
    } else {
      // Type 2 is a pull from the bottom: only a positive count updates the items.
      if (count > 0) {
        adapter.setItems(sectionData.getItems());
      } else {
        activity.showToast(R.string.no_new_content);
      }
    }
    // Runs for both load types, so the refresh indicator always stops.
    pullListView.onRefreshComplete();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The items are reset first. A returned "Position" that differs from App's current position is
    // selected with the header offset added, so index 4 with one header selects row 5.
    if (requestCode == 264) {
      adapter.setItems(sectionData.getItems());
      if (data != null) {
        int index = data.getIntExtra("Position", -1);
        if (index != -1) {
          if (App.getInstance().getCurrentItemListPosition() != index) {
            int pos = index + innerListView.getHeaderViewsCount();
            innerListView.setSelection(pos);
          }
        }
      }
    }
  }

  @Override
  public final void applyTheme() {
    super.applyTheme();
    // Each of the four refresh layouts is themed only when present. The header layouts theme the
    // list_refresh_bottom view and the footer layouts list_refresh_top, all with the same
    // drawable.
    LoadingLayout layout = pullListView.getHeaderLayout();
    if (layout != null) {
      layout.setBackgroundDrawable(themeManager.getDrawable(R.drawable.refreshview_background));
      layout.setTextColor(themeManager.getColor(R.color.pulldownlistview_color));
      layout
          .setTimeTextColor(themeManager.getColor(R.color.pulldownlistview_time_color));
      ImageView arrow = (ImageView) layout.findViewById(R.id.list_refresh_bottom);
      themeManager.applyBackground((View) arrow, R.drawable.list_refresh_bottom);
    }
    layout = pullListView.getFooterLayout();
    if (layout != null) {
      layout.setBackgroundDrawable(themeManager.getDrawable(R.drawable.refreshview_background));
      layout.setTextColor(themeManager.getColor(R.color.pulldownlistview_color));
      layout
          .setTimeTextColor(themeManager.getColor(R.color.pulldownlistview_time_color));
      ImageView arrow = (ImageView) layout.findViewById(R.id.list_refresh_top);
      themeManager.applyBackground((View) arrow, R.drawable.list_refresh_bottom);
    }
    layout = pullListView.getHeaderLoadingView();
    if (layout != null) {
      layout.setBackgroundDrawable(themeManager.getDrawable(R.drawable.refreshview_background));
      layout.setTextColor(themeManager.getColor(R.color.pulldownlistview_color));
      layout
          .setTimeTextColor(themeManager.getColor(R.color.pulldownlistview_time_color));
      ImageView arrow = (ImageView) layout.findViewById(R.id.list_refresh_bottom);
      themeManager.applyBackground((View) arrow, R.drawable.list_refresh_bottom);
    }
    layout = pullListView.getFooterLoadingView();
    if (layout != null) {
      layout.setBackgroundDrawable(themeManager.getDrawable(R.drawable.refreshview_background));
      layout.setTextColor(themeManager.getColor(R.color.pulldownlistview_color));
      layout
          .setTimeTextColor(themeManager.getColor(R.color.pulldownlistview_time_color));
      ImageView arrow = (ImageView) layout.findViewById(R.id.list_refresh_top);
      themeManager.applyBackground((View) arrow, R.drawable.list_refresh_bottom);
    }
    themeManager.applyBackground(pullListView, R.drawable.background);
    themeManager.applyBackground((View) innerListView, R.drawable.background);
    themeManager.applyBackground(emptyView, R.drawable.background);
    themeManager.applyTextColor(emptyText, R.color.green_color);

    themeManager.applyImage((ImageView) rootView.findViewById(R.id.left_button),
        R.drawable.home_slide);
    themeManager.applyTextColor((TextView) rootView.findViewById(R.id.top_banner_title),
        R.color.top_banner_text_color);
    themeManager.applyBackground(rootView.findViewById(R.id.top_banner),
        R.drawable.top_banner);
    themeManager.applyImage((ImageView) rootView.findViewById(R.id.right_button),
        R.drawable.btn_search);

    // The adapter is null until the favorites load.
    if (adapter != null) {
      adapter.refreshPlaceholders();
    }

    // Setting the adapter again makes the list rebuild its rows with the new theme.
    innerListView.setDivider(null);
    innerListView.setAdapter(adapter);
  }

}
