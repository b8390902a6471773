/*
 * Shows one item of the app's current section full screen and pages through that section's item
 * list. onCreate sets up the layout and action bar, then loadItem picks the section, list and
 * position and builds the first page. getPreviousTitle runs for every shown item: it marks
 * articles read, sets the paging buttons and starts a count request. That request answers through
 * onCountsLoaded, which updates hasComment and refreshes the menu that onPrepareOptionsMenu
 * rebuilds. The paging methods move currentIndex, build a new view for the new item and hand both
 * views to switchPage, so item, currentIndex and detailView always describe the same page.
 */
package com.peldevo.pad.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.flurry.android.FlurryAgent;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.FavoriteApi;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ReaderPopups;
import com.peldevo.pad.util.ShareUtil;
import com.peldevo.pad.util.TaskExecutor;

/**
 * CountCallback is how the ItemCountTask started in getPreviousTitle hands its numbers back to
 * onCountsLoaded.
 */
@TargetApi(14)
public class MX2DetailActivity extends DetailActivity implements View.OnClickListener,
        CountCallback, ArticleChangeListener {
    /**
     * Holds the visible detailView; switchPage adds the incoming page before removing the outgoing
     * one, so both are children while the animation runs.
     */
    private FrameLayout detailPage;
    protected View detailMain;
    /**
     * Written only by onCountsLoaded and read by onPrepareOptionsMenu; it starts false, so the
     * comment icon shows "no comment" until counts arrive.
     */
    private boolean hasComment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_mx);
        Intent intent = getIntent();
        fromType = intent.getStringExtra("from_source");
        // The sliding menu is only built for non-widget launches; a widget launch keeps fromType
        // "from_widget", which onMenuTouch checks later.
        if (!"from_widget".equals(fromType)) {
            slidingMenu3 = createSlidingMenu();
        }
        detailMain = findViewById(R.id.detail_main);
        detailPage = ((FrameLayout) findViewById(R.id.detail_page));
        ActionBar actionBar = this.getActionBar();
        // Display options 0 clear the default action bar title and home elements;
        // onConfigurationChanged repeats this whole styling block.
        actionBar.setDisplayOptions(0);
        actionBar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.black));
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
        TaskExecutor.styleActionBar(actionBar);
        TaskExecutor.styleSplitActionBar(actionBar);

        // Widget launches skip loadItem here; MX2WidgetDetailActivity hides detailMain and loads
        // its item through WidgetDetailLoadTask instead.
        if(!"from_widget".equals(fromType)){
            loadItem(intent, savedInstanceState);                           
        }
    }
        
    /**
     * Saved state wins over the App current section and is written back into it, so both agree after a
     * restore; a null bundle uses the App current section and the "item_position" extra.
     */
    protected final void loadItem(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            section = (Section) savedInstanceState.getSerializable("currentSection");
            sectionData = (SectionData) savedInstanceState
                    .getSerializable("currentSectionData");
            currentIndex = savedInstanceState.getInt("currentPosition", 0);

            app.setCurrentSection(section);
            app.setCurrentSectionData(sectionData);
        } else {
            section = app.getCurrentSection();
            sectionData = app.getCurrentSectionData();
            currentIndex = intent.getIntExtra("item_position", 0);
        }

        // The return matters: without it, sectionData.getItems() below would be reached with a
        // null section or list.
        if (section == null || sectionData == null) {
            finish();
            return;
        }
        items = sectionData.getItems();
        
        // The upper clamp runs before the lower one. For example, with 5 items, position 7 becomes
        // 4 and position -2 becomes 0.
        if (currentIndex >= items.size()) {
            currentIndex = items.size() - 1;
        }

        if (currentIndex < 0) {
            currentIndex = 0;
        }

        item = (Item) items.get(currentIndex);

        // A share was requested before this screen opened: hand it over instead of showing the item
        if (app.isShareToWeixin()) {
            // The flag and bundle are cleared before exitApp, so a later launch shows the item
            // instead of sharing again.
            ShareUtil.shareItem(item, app.getExtraBundleFromWeixin(), this);
            app.setShareToWeixin(false);
            app.setExtraBundleFromWeixin(null);
            exitApp();
        } else {
            detailMain.setVisibility(View.VISIBLE);
            Item item = (Item) this.items.get(currentIndex);
            // Here the view kind depends on canShareToWeibo(), while the paging methods choose it
            // by the item's type (TWEET_TEXT gets the web view).
            if (canShareToWeibo()) {
                detailView = createWebView(item);
            } else {
                detailView = createArticleView(item);
            }
            detailPage.addView(detailView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Also runs after every page switch, so read state, paging buttons and counts follow
            // the current item.
            getPreviousTitle();
        }
    }
    
    /**
     * Loads with a null bundle, so the new intent's position and the App current section are
     * used; widget intents are left alone.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        fromType = intent.getStringExtra("from_source");
        if(!"from_widget".equals(fromType)){
           loadItem(intent, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The three keys match the ones loadItem reads back from a non-null bundle.
        outState.putSerializable("currentSection", section);
        outState.putSerializable("currentSectionData", sectionData);
        outState.putInt("currentPosition", currentIndex);
    }

    private void getPreviousTitle() {
        if (item != null && item.getItemType() == ItemType.ARTICLE) {
            item.setRead(true);
        }
        // The page_up and page_down buttons are visible only when paging method one is set and the
        // item is an article; every other case hides them.
        if (ConfigPrefs.isPagingMethodOne(this)) {
            if (item.getItemType() == ItemType.ARTICLE) {
                View nextButton = findViewById(R.id.page_up);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setOnClickListener(this);
                View preButton = findViewById(R.id.page_down);
                preButton.setVisibility(View.VISIBLE);
                preButton.setOnClickListener(this);
            } else {
                findViewById(R.id.page_up).setVisibility(View.GONE);
                findViewById(R.id.page_down).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.page_up).setVisibility(View.GONE);
            findViewById(R.id.page_down).setVisibility(View.GONE);
        }
        
        // Any count task still held for the previous item is cancelled before a new one starts for
        // the current item; offline, no request is made and hasComment keeps its last value.
        if (NetworkUtil.isNetworkConnected()) {
            if (helper != null) {
                helper.cancel(true);
            }
            helper = new ItemCountTask(item, this);
            TaskExecutor.execute(helper, new String[0]);
        }

        // Makes onPrepareOptionsMenu run again, so the favorite, comment and reward entries match
        // the newly shown item.
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.page_up:
                hasPrevious();
                break;
            case R.id.page_down:
                hasNext();
                break;
            default:
                break;
        }
    }

    @Override
    public final void ensureFavorite() {
        // The action depends on the current isFav() state, and the refreshed menu chooses its
        // favorite icon from item.isFav() again.
        if (item.isFav()) {
            FavoriteApi.removeFavorite(item);
            ActivityNavigator.showToast(R.string.unfavorite_success,
                    MX2DetailActivity.this);
        } else {
            FavoriteApi.addFavorite(item);
            ActivityNavigator.showToast(R.string.favorite_success,
                    MX2DetailActivity.this);
        }
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_font_adjust:
                // The created dialog is kept in the inherited dialog field, as the share panel is
                // below.
                dialog = ReaderPopups.createFontBrightDialog(this);
                break;
            case R.id.menu_favorite:
                FlurryHelper.logEventResourceParam(R.string.event_detail_group,
                        R.string.event_detail_item, R.string.event_detail_click_fav);
                ensureFavorite();
                break;
            case R.id.menu_comment:
                FlurryHelper.logEventResourceParam(R.string.event_detail_group,
                        R.string.event_detail_item, R.string.event_detail_click_comment);
                openComments();
                break;
            case R.id.menu_share:
                FlurryHelper.logEventResourceParam(R.string.event_detail_group,
                        R.string.event_detail_item, R.string.event_detail_click_share);
                dialog = ShareUtil.createSharePanel(this);
                break;
            case R.id.menu_forward:
                ActivityNavigator.openTweetWithItem(section.getSectionType().getName(),
                        item, this);
                break;
            case R.id.menu_label:
                FlurryHelper.logEventResourceParam(R.string.event_detail_group,
                        R.string.event_detail_item, R.string.event_detail_click_tag);
                showTagDialog();
                break;
            case R.id.menu_previous:
                FlurryHelper.logEventResourceParam(R.string.event_detail_group,
                        R.string.event_detail_item, R.string.event_detail_pre_article);
                loadPreviousArticle();
                break;
            case R.id.menu_next:
                FlurryHelper.logEventResourceParam(R.string.event_detail_group,
                        R.string.event_detail_item, R.string.event_detail_next_article);
                loadNextArticle();
                break;
            case R.id.menu_reward:
                if (AccountUtil.isLoggedIn()) {
                    // With no section there is no id to pass, so the reward entry does nothing and
                    // logs no event.
                    if (section == null) {
                        break;
                    }
                    FlurryHelper.logEventResourceParam(R.string.event_detail_group,
                            R.string.event_detail_item, R.string.event_detail_reward);
                    ActivityNavigator.openReward(this, section.getId(), section
                            .getSectionType().value);
                } else {
                    ActivityNavigator.showToastText("请先登录您的示例帐号", this);
                    // Users who are not logged in get a toast and the registration screen, started
                    // for a result with request code 1.
                    ActivityNavigator.openRegisterAccountForResult(this, "DetailMenuMore", 1);
                }
                break;
            default:
                break;
        }
        // Returns false for every entry, including the ones handled above.
        return false;
    }

    @Override
    public final boolean loadPreviousArticle() {
        // Returns true when there is no earlier item. For example, index 0 drops to -1, is reset
        // to 0, a toast is shown and no page switch happens.
        boolean nextEqualsCurrent = false;
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = 0;
            Toast.makeText(this, "已经到第一页，返回看看别的吧", Toast.LENGTH_SHORT).show();
            nextEqualsCurrent = true;
        } else {
            // The outgoing view is kept before detailView is replaced, so switchPage can animate
            // it out and remove it.
            DetailView nextDetailView = detailView;
            item = (Item) items.get(currentIndex);
            if (item.getItemType() == ItemType.TWEET_TEXT) {
                detailView = createWebView(item);
            } else {                
                detailView = createArticleView(item);
            }
            switchPage(nextDetailView, detailView, "pre");
        }
        return nextEqualsCurrent;
    }

    @Override
    public final boolean loadNextArticle() {
        boolean nextEqualsCurrent = false;
        currentIndex++;
        // Past the end the index goes back to the last item and loadContent() is called instead of
        // switching pages. For example, with 10 items, index 9 becomes 10 and is reset to 9.
        if (currentIndex >= items.size()) {
            currentIndex = items.size() - 1;
            nextEqualsCurrent = true;
            loadContent();
        } else {
            DetailView nextDetailView = detailView;
            item = (Item) items.get(currentIndex);
            if (item.getItemType() == ItemType.TWEET_TEXT) {
                detailView = createWebView(item);
            } else {
                detailView = createArticleView(item);
            }
           
            switchPage(nextDetailView, detailView, "next");
        }
        return nextEqualsCurrent;
    }
    
    /**
     * toView is the outgoing page. getPreviousTitle runs first, so the buttons, read flag and
     * counts reflect the new item. Only "next" (slide up) and "pre" (slide down) get animations;
     * any other string swaps the pages without one.
     */
    private void switchPage(View toView, View newView, String type) {
        getPreviousTitle();
        if (type.equals("next")) {
            newView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
            toView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
        } else if (type.equals("pre")) {
            newView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_in));
            toView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_out));
        }
        detailPage.addView(newView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Removal happens after the add. The addView call above already asks for a new layout
        // pass, so removeViewInLayout does not request another.
        detailPage.removeViewInLayout(toView);
        FlurryAgent.onPageView();
        // A new reading record starts with the item id, the section type value as a string, the
        // section id and the result of applyOrientation().
        BehaviorCollector.startReading(item.getItemId(), String.valueOf(item.getSectionType().getValue()),
                item.getSectionId(), applyOrientation());
    }

    @Override
    public final void onPageScrolled(int progress) {
        // The progress value is passed straight to setFontSize; before any page exists there is
        // nothing to resize.
        if (detailView != null) {
            detailView.setFontSize(progress);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (detailView != null) {
            detailView.refresh();
        }
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayOptions(0);
        actionBar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.black));
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
        TaskExecutor.styleActionBar(actionBar);
        TaskExecutor.styleSplitActionBar(actionBar);
        // The activity is recreated only when refreshPadFoneType reports true; otherwise the
        // existing page is just refreshed above.
        if(DeviceUtil.refreshPadFoneType(this)){            
            recreateIfSupported();
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With no item yet, the favorite and comment icons and the reward entry are left as
        // inflated.
        if (item != null) {
            if (item.isFav()) {
                menu.findItem(R.id.menu_favorite).setIcon(R.drawable.btn_fav);
            } else {
                menu.findItem(R.id.menu_favorite).setIcon(R.drawable.mx_menu_fav);
            }
            if (hasComment) {
                menu.findItem(R.id.menu_comment).setIcon(R.drawable.icon_has_comment);
            } else {
                menu.findItem(R.id.menu_comment).setIcon(R.drawable.icon_no_comment);
            }
            if (item.getItemType() != ItemType.ARTICLE) {
                menu.removeItem(R.id.menu_reward);
            }
        }
        // Exactly one of the share and forward entries is removed on each call, chosen by
        // canShareToWeibo().
        if (canShareToWeibo()) {
            menu.removeItem(R.id.menu_share);
        } else {
            menu.removeItem(R.id.menu_forward);
        }
        // The label entry stays only when the user is logged in and canTag() is true.
        if (!AccountUtil.isLoggedIn() || !canTag()) {
            menu.removeItem(R.id.menu_label);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_mx2, menu);
        return true;
    }
    
    @Override
    public final void applyTheme() {
        super.applyTheme();
        themeHelper.setBackground(this, R.id.detail, R.drawable.detail_background);
        if (detailView != null) {
            detailView.applyTheme();
        }
    }
    
    @Override
    public final void onMenuTouch() {
        // A widget launch has no list screen to return to, so it opens the item list. Otherwise
        // the current position goes back as the "Position" extra with RESULT_OK, and the activity
        // closes with a slide-right exit.
        if("from_widget".equals(fromType)){
            ActivityNavigator.openItemListFromWidget(this);
        }else{
            Intent intent = new Intent();
            intent.putExtra("Position", currentIndex);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
        }
    }
    
    // counts: comment count, then like and dislike counts when three values are given
    @Override
    public final void onCountsLoaded(int[] counts) {
        // Null counts give 0, so hasComment is false. An array whose length is not 3 only updates
        // the comment state.
        int commentNum = counts != null ? counts[0] : 0;
        hasComment = commentNum != 0;
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
        if (counts != null && counts.length == 3) {
            Item item = getItem();
            if (item != null) {
                // Like and dislike counts are only raised, never lowered. For example, a local 5
                // stays 5 when the server reports 3, and becomes 8 when it reports 8.
                if (item.getLikeNum() < counts[1]) {
                    item.setLikeNum(counts[1]);
                }
                if (item.getDisLikeNum() < counts[2]) {
                    item.setDisLikeNum(counts[2]);
                }
            }
            DetailView view = getDetailView();
            updateLikeCount(view);
            updateDislikeCount(view);
        }
    }
}
