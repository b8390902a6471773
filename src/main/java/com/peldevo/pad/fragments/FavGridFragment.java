/*
 * Shows favorites as a paged grid in a ViewPager. It picks cloud or local favorites by login state
 * and loads them with SectionLoadTask, and then showSectionData builds the adapter. refreshPages
 * keeps the page count, the current item and the "n/m" label in step. When a swipe ends idle
 * without settling, page 1 goes back, and the last page either runs a FavoriteLoadTask for a
 * returned tag or keyword search or calls loadSection(2). Search results arrive through
 * onActivityResult, and pageIndex is mirrored in the app object so onResume can restore it.
 */
package com.peldevo.pad.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.FavTagPadActivity;
import com.peldevo.pad.activity.FavoriteLoadTask;
import com.peldevo.pad.activity.HomeActivity;
import com.peldevo.pad.activity.LoadResultCallback;
import com.peldevo.pad.adapter.SectionPagerAdapter;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.task.SectionLoadTask;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public final class FavGridFragment extends SectionFragment {
  /**
   * Request code for FavTagPadActivity; onActivityResult matches it to read the returned tagId or
   * searchKeyWord.
   */
  public static int searchRequestCode = 17;
  private TextView pageNumText;
  private ViewPager pager;
  ProgressBar pageProgress;
  private TextView titleText;
  private View rootView;
  private View emptyView;
  TextView emptyText;
  ProgressBar emptyProgress;
  /**
   * a tag load never advances pageIndex, while a keyword load stores the next index in the app so
   * onResume can restore it
   */
  class FavouriteGridLoadResultCallback implements LoadResultCallback {

    @Override
    public void onResult(boolean success) {
      pageProgress.setVisibility(View.INVISIBLE);
      if (success) {
        if (tagId == null) {
          pageIndex += 1;
          homeActivity.app.setPageIndex(pageIndex);
        }
        // Re-reads the page list from sectionData so the pager and the page label reflect whatever
        // it now holds.
        refreshPages();
      } else {
        homeActivity.showToast("没有更多内容了");
      }
    }

  };
  private SectionPagerAdapter pagerAdapter;
  /**
   * One-based, while ViewPager positions are zero-based: onPageSelected adds 1 and refreshPages
   * subtracts 1.
   */
  int currentPage = 1;
  int pageCount = 1;
  /**
   * Set when a load-more starts from the last page and cleared by the type 2 branch of
   * onLoadComplete, so further idle swipes don't start a second load.
   */
  boolean loadingMore = false;
  HomeActivity homeActivity;
  private SlidingMenu slidingMenu;
  String searchKeyword = null;
  /**
   * A non-null tagId selects the tag load; otherwise searchKeyword is used together with
   * pageIndex.
   */
  String tagId = null;

  /**
   * Next page for keyword search: seeded from the "pi" extra plus one, bumped after each
   * successful keyword load, read back from the app in onResume and cleared from the app by
   * goBack.
   */
  int pageIndex = 0;

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must be a HomeActivity, or this cast throws ClassCastException.
    this.homeActivity = (HomeActivity) activity;
    slidingMenu = homeActivity.getSlidingMenu();
    // The sliding menu may be absent, in which case its touch mode is left alone.
    if (slidingMenu != null) {
      slidingMenu.setTouchModeAbove(2);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment's returned view is attached by the fragment
    // manager.
    rootView = inflater.inflate(R.layout.fav_item_grid, container, false);
    emptyView = rootView.findViewById(R.id.empty_view);
    emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
    emptyProgress = (ProgressBar) emptyView.findViewById(R.id.empty_progress);
    titleText = (TextView) rootView.findViewById(R.id.section_title_text_view);
    pageNumText = (TextView) rootView.findViewById(R.id.page_num);

    pageProgress = (ProgressBar) rootView.findViewById(R.id.section_page_progress);

    // actionButton is the base-class field; onActivityCreated and applyTheme both rely on it being
    // set here.
    actionButton = (ImageView) rootView.findViewById(R.id.more_search);

    pager = (ViewPager) rootView.findViewById(R.id.paged_view);
    // pageChangeListener is a field initializer, so it already exists when this lifecycle method
    // runs.
    pager.setOnPageChangeListener(pageChangeListener);
    ImageView manageButton = (ImageView) rootView.findViewById(R.id.left_button);
    // Routed to SectionFragment.onClick, which calls goBack for this id.
    manageButton.setOnClickListener(this);

    return rootView;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    actionButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        // stays unclickable until onResume runs again, so repeated taps cannot start a second
        // FavTagPadActivity
        actionButton.setClickable(false);
        intent.setClass(getActivity(), FavTagPadActivity.class);
        startActivityForResult(intent, searchRequestCode);
        homeActivity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
      }
    });
    // Search is offered only for cloud favorites; for local favorites the button is hidden.
    if (AccountUtil.isLoggedIn()) {
      section = SectionFactory.createCloudFavorite();
    } else {
      section = SectionFactory.createLocalFavorite();
      actionButton.setVisibility(View.GONE);
    }
    // With no section, the empty view shows the no-content text, and pagerAdapter and sectionData
    // stay unset.
    if (section == null) {
      emptyText.setText(R.string.no_content);
      emptyProgress.setVisibility(View.GONE);
      actionButton.setVisibility(View.GONE);
    } else {
      String title = section.getTitle();
      titleText.setText(title);

      SectionDataCallback callback = new SectionDataCallback() {

        @Override
        public void onSectionDataLoaded(SectionData data) {
          showSectionData(data);
        }

        @Override
        public void onDataChanged() {
          emptyText.setText(R.string.no_content);
          emptyProgress.setVisibility(View.GONE);
        }
      };
      // Runs asynchronously: loaded data goes to showSectionData, and onDataChanged swaps the
      // spinner for the no-content text.
      TaskExecutor.execute(new SectionLoadTask(section, callback), new String[0]);
    }

  }

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    // cleared while the pager settles, so only an idle state reached without settling acts on the edges
    private boolean notSettling = true;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
      // For example, position 2 becomes page 3 in the label.
      currentPage = position + 1;
      updatePageNumber(currentPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      switch (state) {
      // ViewPager's settling state (2) marks that the pager is animating to a page, so the next
      // idle must not act.
      case 2:
        notSettling = false;
        break;
      // The idle state (0) triggers the edge actions only when no settle came between the drag and
      // the idle.
      case 0:
        if (notSettling) {
          if (currentPage == 1) {
            goBack();
          } else if (currentPage >= pageCount) {
            // After a search result, more items come from FavoriteLoadTask reporting to
            // loadListener, not from the base class's count task.
            if (pendingSearch) {
              FavoriteLoadTask task = null;
              if (tagId != null) {
                task =
                    new FavoriteLoadTask(homeActivity, section, sectionData, tagId,
                        loadListener);
              } else {
                task =
                    new FavoriteLoadTask(homeActivity, section, sectionData, searchKeyword,
                        pageIndex, loadListener);
              }
              pageProgress.setVisibility(View.VISIBLE);
              TaskExecutor.execute(task, new String[0]);
            } else if (!loadingMore) {
              loadSection(2);
              loadingMore = true;
              pageProgress.setVisibility(View.VISIBLE);
            }
          }
        }
        // Reset for the next gesture.
        notSettling = true;
        break;
      default:
        break;
      }
    }
  };
  boolean pendingSearch = false;

  @Override
  public final void onResume() {
    super.onResume();
    // Re-enables the search button that its click handler disabled.
    actionButton.setClickable(true);
    // Restores the value that onActivityResult and the load callback wrote to the app.
    pageIndex = homeActivity.app.getPageIndex();
  }

  /**
   * Publishes the section, its data and the grid box size to the App singleton, then replaces the
   * pager adapter with one built on the new data.
   */
  private void showSectionData(SectionData data) {
    sectionData = data;
    App.getInstance().setItemGridBoxWidth(ScreenLayoutHelper.getContentWidth(homeActivity));
    App.getInstance().setItemGridBoxHeight(ScreenLayoutHelper.getPageHeight(homeActivity));
    App.getInstance().setCurrentSection(section);
    App.getInstance().setCurrentSectionData(sectionData);
    pagerAdapter = new SectionPagerAdapter(homeActivity, sectionData);
    pager.setAdapter(pagerAdapter);
    emptyView.setVisibility(View.GONE);

    refreshPages();

    applyTheme();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The 264 result carries "page" (default 1): a different page is jumped to, and the same page
    // only has its adapter content refreshed.
    if (requestCode == 264) {
      if (data != null) {
        int page = data.getIntExtra("page", 1);
        if (page != currentPage) {
          currentPage = page;
          refreshPages();
        } else {
          pagerAdapter.refresh();
        }
      }
    } else if (requestCode == searchRequestCode) {
      if (data != null) {
        // A tagId takes priority; otherwise the keyword is used, and "pi" plus one becomes
        // pageIndex, so a missing "pi" (-1) gives 0 and a "pi" of 2 gives 3.
        pendingSearch = true;
        tagId = data.getStringExtra("tagId");
        if (tagId == null) {
          searchKeyword = data.getStringExtra("searchKeyWord");
          pageIndex = data.getIntExtra("pi", -1);
          pageIndex += 1;
          homeActivity.app.setPageIndex(pageIndex);
          homeActivity.app.setSearchKeywords(searchKeyword);
        } else {
          homeActivity.app.setTagId(tagId);
        }
        if (tagId != null || searchKeyword != null) {
          section = section;
          currentPage = 1;
          // Restarts at page 1 and rebuilds from the data currently held in App.
          showSectionData(App.getInstance().getCurrentSectionData());
        }
      }
    }
  }

  LoadResultCallback loadListener = new FavouriteGridLoadResultCallback();


  /**
   * Clamps currentPage to the new page count, so page 5 with 3 pages becomes 3. It then recomputes
   * the grid box size, hands the page list to the adapter and jumps without animation.
   */
  final void refreshPages() {
    pageCount = sectionData.getPages().size();
    if (currentPage > pageCount) {
      currentPage = pageCount;
    }
    App.getInstance().setItemGridBoxWidth(ScreenLayoutHelper.getContentWidth(homeActivity));
    App.getInstance().setItemGridBoxHeight(ScreenLayoutHelper.getPageHeight(homeActivity));
    pagerAdapter.pages = sectionData.getPages();
    pagerAdapter.refresh();
    pager.setCurrentItem(currentPage - 1, false);
    updatePageNumber(currentPage);
  }

  public final void updatePageNumber(int currentPage2) {
    // Renders, for example, "3/7".
    pageNumText.setText(currentPage2 + "/" + pageCount);
  }

  @Override
  public final void applyTheme() {
    // The super call records the theme name and themes content_view.
    super.applyTheme();
    ThemeManager themeManager = ThemeManager.getInstance();
    themeManager.applyImage((ImageView) rootView.findViewById(R.id.left_button),
        R.drawable.btn_back);
    themeManager.applyImage(actionButton, R.drawable.btn_search);

    themeManager.applyTextColor((TextView) rootView.findViewById(R.id.page_num),
        R.color.page_num_color);

    // The adapter exists only after data has loaded.
    if (pagerAdapter != null) {
      pagerAdapter.refresh();
    }
    themeManager.applyBackground(emptyView, R.drawable.common_background);
    themeManager.applyActivityTheme(homeActivity);

  }

  @Override
  protected final void onLoadComplete(int type, int count) {
    // Type 1 is a refresh: no new items shows a toast; otherwise it returns to page 1, rebuilds,
    // and starts a sync for cloud favorites. Any other type ends a load-more.
    if (type == 1) {
      if (count == 0) {
        homeActivity.showToast(R.string.no_new_content);
      } else {
        currentPage = 1;
        refreshPages();
        if (section.getSectionType() == SectionType.CLOUD_FAVORITE) {
          ActivityNavigator.startFavSync(homeActivity, true);
        }
      }
    } else {
      loadingMore = false;
      pageProgress.setVisibility(View.INVISIBLE);
      refreshPages();
    }
  }
}
