/*
 * Shows one section's items as horizontally paged grid pages, reading the section and its data
 * from the shared app object and closing at once if there is no current section. onCreate builds
 * the header and a loading placeholder, then calls loadCurrentSection. Results come back through
 * onSectionDataLoaded and onPageLoaded, which both call refreshPages to recompute pageCount, clamp
 * currentPage and rebuild the adapter. Paging forward near the end, or reaching the last page,
 * requests page 2 as a load-more, and loadingMore blocks overlapping requests until onPageLoaded
 * or cancelTask clears it. The refresh button requests page 1, which returns to the first page
 * only when new content arrives.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.image.ImageManager;
import com.peldevo.pad.adapter.SectionPageListAdapter;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.widgets.PagedView;
import com.peldevo.widgets.PagerCallback;

public class ItemGridActivity extends ItemsActivity implements View.OnClickListener {
  private PagedView pagedView;
  private SectionManager sectionManager;
  private TextView sectionTitleView;
  private TextView pageNumView;
  private ImageView publishView;
  ProgressBar pageProgress;

  /**
   * This is the 1-based page number shown in the header. pagedView uses 0-based indexes, hence the
   * +1 and -1 conversions.
   */
  int currentPage = 1;
  /**
   * This stays 1 until data with a non-empty page list arrives, so the header reads 1/1 until
   * then.
   */
  int pageCount = 1;
  /**
   * This is true while a page-2 load-more is running. The pager callbacks set it, and onPageLoaded
   * or cancelTask clear it.
   */
  boolean loadingMore = false;

  private SectionPageListAdapter pageAdapter;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    currentSection = app.getCurrentSection();
    currentSectionData = app.getCurrentSectionData();
    // With no current section there is nothing to show. The return skips the rest of setup, so no
    // views are bound.
    if (currentSection == null) {
      ActivityNavigator.closeActivity(this);
      return;
    }
    
    Intent intent = getIntent();
    // The 1-based page comes from the intent, and refreshPages later clamps it to pageCount.
    currentPage = intent.getIntExtra("page", 1);

    sectionManager = SectionManager.getInstance();
    setContentView(R.layout.item_grid);

    findViewById(R.id.back_view).setOnClickListener(this);
    sectionTitleView = (TextView) findViewById(R.id.section_title_text_view);
    pageNumView = (TextView) findViewById(R.id.page_num);
    pageProgress = (ProgressBar) findViewById(R.id.section_page_progress);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    addView = (ImageView) findViewById(R.id.add_view);
    moreButton = (ImageView) findViewById(R.id.refresh_view);
    moreButton.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        progressBar.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
        // Page 1 means reload from the top. onPageLoaded only jumps back to page 1 if new content
        // arrived.
        loadPage(1);
      }
    });
    publishView = (ImageView) findViewById(R.id.publish_view);
    publishView.setOnClickListener(this);
    pagedView = (PagedView) findViewById(R.id.paged_view);
    pagedView.setOnPageChangeListener(pageChangeListener);

    emptyView = findViewById(R.id.empty_view);
    emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
    emptyProgress = (ProgressBar) emptyView.findViewById(R.id.empty_progress);
    TaskExecutor.setBackground(emptyView, null);
    emptyText.setText("加载中...");
    emptyProgress.setVisibility(View.VISIBLE);

    // updateHeader uses addView, publishView and sectionTitleView, so it must run after they are
    // bound above.
    updateHeader();

    loadCurrentSection();

    applyTheme();
  }

  private PagerCallback pageChangeListener = new PagerCallback() {

    @Override
    public void onPageProgress(int oldPageNo, int newPageNo) {
      // Pager indexes are 0-based, so moving to index 4 shows page 5.
      currentPage = newPageNo + 1;
      updatePageNumber(currentPage);

      // A prefetch starts only when paging forward to within two pages of the end and the Wi-Fi
      // check passes. With pageCount 6, moving from index 3 to index 4 qualifies (4 >= 4), while
      // moving back does not.
      if (newPageNo > oldPageNo && newPageNo >= pageCount - 2 && NetworkUtil.isWifiConnected()) {
        if (!loadingMore) {
          progressBar.setVisibility(View.VISIBLE);
          moreButton.setVisibility(View.GONE);
          loadPage(2);
          loadingMore = true;
          pageProgress.setVisibility(View.VISIBLE);
        }
      }
    }

    @Override
    public void onPageStart() {
      // Swiping back past the first page leaves the activity.
      onBackPressed();
    }

    @Override
    public void onPageEnd() {
      // Unlike onPageProgress, reaching the end triggers a load-more whatever the network type.
      if (!loadingMore) {
        progressBar.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
        loadPage(2);
        loadingMore = true;
        pageProgress.setVisibility(View.VISIBLE);
      }
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A different page number is only stored here and takes effect the next time refreshPages or
    // setupAdapter runs. The same page number refreshes the adapter in place.
    if (requestCode == 264 && data != null) {
      int pageNumber = data.getIntExtra("page", 1);
      if (pageNumber != currentPage) {
        currentPage = pageNumber;
      }else {
        pageAdapter.refresh();
      }
    }
  }

  private void setupAdapter() {
    // The box size is stored on the app object before the adapter is created. A new adapter is
    // built on every call, including rotation, and it opens at index currentPage - 1.
    int width = ScreenLayoutHelper.getContentWidth(this);
    int height = ScreenLayoutHelper.getPageHeight(this);
    app.setItemGridBoxWidth(width);
    app.setItemGridBoxHeight(height);

    pageAdapter = new SectionPageListAdapter(this, currentSectionData);
    pagedView.setAdapter(pageAdapter, currentPage - 1);
  }

  private void updateHeader() {
    SectionType type = currentSection.getSectionType();
    String title = currentSection.getTitle();
    // For user-defined Weibo sections, the screen name, when present, replaces the title.
    if (type.isWeiboDefined() && currentSection.getScreenName() != null) {
      title = currentSection.getScreenName();
    }
    sectionTitleView.setText(title);
    // The section's update count is reset to 0 every time the header is built.
    currentSection.setUpdateNum(0);

    // The title is tappable for Weibo types other than RENREN, for GROUP sections and for NORMAL
    // sections that are alive. Otherwise its background is cleared, and applyTheme checks
    // getBackground() before applying the spinner background.
    if (type.isWeibo() || type.isWeiboDefined()) {
      if (type != SectionType.RENREN) {
        sectionTitleView.setOnClickListener(this);
      } else {
        TaskExecutor.setBackground(sectionTitleView, null);
      }
    } else if (type == SectionType.GROUP) {
      sectionTitleView.setOnClickListener(this);
    } else if (type == SectionType.NORMAL) {
      if (currentSection.getIsAlive()) {
        sectionTitleView.setOnClickListener(this);
      } else {
        TaskExecutor.setBackground(sectionTitleView, null);
      }
    } else {
      TaskExecutor.setBackground(sectionTitleView, null);
    }

    // The add button is shown only for sections that SectionManager does not already contain;
    // otherwise it keeps its layout visibility.
    if (!sectionManager.containsSection(currentSection.getId(), type)) {
      addView.setVisibility(View.VISIBLE);
      addView.setOnClickListener(this);
    }
    // Publish stays visible only for Weibo types other than PELDEVO.
    if (type == SectionType.PELDEVO) {
      publishView.setVisibility(View.GONE);
    } else if (!type.isWeibo()) {
      publishView.setVisibility(View.GONE);
    }
  }

  private void refreshPages() {
    // An empty or missing page list leaves pageCount unchanged, for example 1 at start. With
    // pageCount 3 and currentPage 5 from the intent, the page is clamped to 3.
    if (currentSectionData.getPages() != null && currentSectionData.getPages().size() > 0) {
      pageCount = currentSectionData.getPages().size();
    }
    if (currentPage > pageCount) {
      currentPage = pageCount;
    }
    setupAdapter();
    updatePageNumber(currentPage);
  }

  public final void updatePageNumber(int currentPage) {
    // The parameter shadows the field, and the header reads, for example, "3/7".
    pageNumView.setText(currentPage + "/" + pageCount);
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    // The adapter is rebuilt with the new screen size and keeps currentPage.
    setupAdapter();
  }

  @Override
  public final void applyTheme() {
    super.applyTheme();
    ThemeManager tm = themeHelper;
    tm.setThemeBackground(this, R.id.section, R.drawable.common_background);
    tm.setThemeImage(this, R.id.publish_view, R.drawable.section_publish);
    tm.setThemeBackground(this, R.id.refresh_view, R.drawable.section_refresh);
    tm.setThemeImage(this, R.id.back_view, R.drawable.btn_back);
    tm.setThemeImage(this, R.id.add_view, R.drawable.section_add);
    progressBar.setIndeterminateDrawable(tm.getThemeDrawable(R.drawable.anim_refresh_progress));
    TextView tv = (TextView) findViewById(R.id.section_title_text_view);
    if (tv.getBackground() != null) {
      tm.setThemeBackground(this, R.id.section_title_text_view, R.drawable.spinner_background);
    }
    tm.setThemeTextColor(this, R.id.section_title_text_view, R.color.head_color);
    tm.applyActivityTheme(this);
    tm.setThemeTextColor(this, R.id.page_num, R.color.page_num_color);
  }

  @Override
  protected final void onPageLoaded(int pageNo, boolean hasNewContent) {
    progressBar.setVisibility(View.GONE);
    moreButton.setVisibility(View.VISIBLE);
    // Page 1 is a refresh. With no new content it only shows a toast and keeps the current page;
    // with new content it rebuilds from page 1. Any other page finishes a load-more, which clears
    // loadingMore and rebuilds at the current page.
    if (pageNo == 1) {
      if (!hasNewContent) {
        ActivityNavigator.showToast(R.string.no_new_content, this);
      } else {
        currentPage = 1;
        refreshPages();
      }
    } else {
      loadingMore = false;
      pageProgress.setVisibility(View.INVISIBLE);
      refreshPages();
    }
  }

  @Override
  protected final void onSectionDataLoaded(SectionData sectionData) {
    Log.d("wdp", "itemgridactivity---------initSectionData");
    // This hides the loading placeholder shown since onCreate.
    emptyView.setVisibility(View.GONE);
    currentSectionData = sectionData;
    refreshPages();
  }

  @Override
  public final void cancelTask(AsyncTask task) {
    // Cancelling must also clear loadingMore, or no later load-more could start.
    loadingMore = false;
    pageProgress.setVisibility(View.INVISIBLE);
    super.cancelTask(task);
  }

  @Override
  public final void applyOrientation() {
    // Section state is read again from the app object, and the view returns to page 1 before the
    // header and pages are rebuilt.
    currentSection = app.getCurrentSection();
    currentSectionData = app.getCurrentSectionData();
    titleMenu.dismiss();
    currentPage = 1;
    updateHeader();
    refreshPages();
  }

  @Override
  public void onBackPressed() {
    // ImageManager's executor is stopped before the default back handling runs.
    ImageManager.stopExecutor();
    super.onBackPressed();
  }
}
