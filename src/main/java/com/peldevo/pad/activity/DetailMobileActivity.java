/*
 * Shows a section's articles one at a time and manages the banner around them. With page direction
 * 0 the articles sit in a swipeable pager; with any other direction one view at a time sits in a
 * frame and is swapped with an animation. onCreate chooses the layout and wires the buttons, then
 * restoreArticle works out the section, index and item, builds the pager or the first view, and
 * calls getPreviousTitle. getPreviousTitle refreshes icons, paging buttons and the one-time
 * favourite tip, and starts a comment-count task whose result arrives in onCountsLoaded.
 * Fullscreen is stored in the "detail_fullscreen" flag and switched by showFullscreen and
 * onReadingModeChanged.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.peldevo.pad.R;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.adapter.DetailPagerAdapter;
import com.peldevo.pad.api.FavoriteApi;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ReaderPopups;
import com.peldevo.pad.util.ShareUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.widgets.DetailViewPager;

public class DetailMobileActivity extends DetailActivity implements OnClickListener, CountCallback {
    /**
     * Mirrors the persisted "tip_detail" flag; once it is true, getPreviousTitle no longer counts
     * entries or shows the favourite tip.
     */
    boolean tipShown = false;
    ImageView exitFullscreenBtn;
    /**
     * Set only when page direction is 0; detailPage is set only in the other case, so code must
     * check the direction before using either one.
     */
    private DetailViewPager viewPager;
    private FrameLayout detailPage;
    private ThemeManager themeHelper;
    ImageView favoriteBtn;
    /**
     * The bottom banner panel; its visibility is what showFullscreen and onReadingModeChanged test
     * and toggle.
     */
    private View bottomPanel;
    private View bannerView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Direction 0 uses the pager layout and any other value uses the frame layout; later
        // branches rely on the same test to know which view field exists.
        if (ConfigPrefs.getPageDirection(this) == 0) {
            setContentView(R.layout.detail_mobile);
        } else {
            setContentView(R.layout.detail_mobile_v);
        }
        final Intent intent = getIntent();
        fromType = intent.getStringExtra("from_source");
        // Widget launches get no sliding menu and skip article restoration here; onNewIntent
        // applies the same rule.
        if(!"from_widget".equals(fromType))
        {
        		slidingMenu3 = createSlidingMenu();
        }
        bannerView = findViewById(R.id.detail_banner);
        exitFullscreenBtn = (ImageView) findViewById(R.id.btn_exit_fullscreen);
        exitFullscreenBtn.setOnClickListener(this);
        themeHelper = ThemeManager.getInstance();
        favoriteBtn = (ImageView) bannerView.findViewById(R.id.favorite_btn);
        if(ConfigPrefs.getPageDirection(this)==0){
        		viewPager = (DetailViewPager) findViewById(R.id.paged_view);
        		// The pager receives this activity's gesture listener so it can hand its gestures
        		// to it.
        		viewPager.gestureDetector = new GestureDetector(DetailMobileActivity.this,gestureListener);
        }else{
        		detailPage = (FrameLayout)findViewById(R.id.detail_page);
        }
        favoriteBtn.setOnClickListener(this);

        // 获取评论的容器
        imageView = (ImageView) bannerView.findViewById(R.id.comment);
        titleView = (TextView) bannerView.findViewById(R.id.comment_num);
        bannerView.findViewById(R.id.share_btn).setOnClickListener(this);
        bannerView.findViewById(R.id.more_btn).setOnClickListener(this);
        bannerView.findViewById(R.id.comment_layout).setOnClickListener(this);
        bannerView.findViewById(R.id.next_article).setOnClickListener(this);

        bottomPanel = findViewById(R.id.detail_banner_content);
        tipShown = ConfigPrefs.getConfigBooleanOr("tip_detail", false, this);
        // Restores the last fullscreen state. Both branches write the flag back, so after this it
        // matches what is on screen.
        if (ConfigPrefs.getConfigFlag("detail_fullscreen", this)) {
            showFullscreen();
        } else {
            onReadingModeChanged();
        }
        if(!"from_widget".equals(fromType))
        {
        		restoreArticle(intent, savedInstanceState);
        }
        // Also called on every animated switch in animateSwitch.
        Advertisement.runTargetAddDataInArticle();
    }

    @SuppressWarnings("unchecked")
    protected final void restoreArticle(Intent intent, Bundle savedInstanceState) {
        // Saved state wins over the App current section and is pushed back into it, so later reads of
        // App see the same section.
        if (savedInstanceState != null) {
            // The keys read here are the ones onSaveInstanceState writes.
            section = (Section) savedInstanceState.getSerializable("currentSection");
            sectionData = (SectionData) savedInstanceState.getSerializable("currentSectionData");
            currentIndex = savedInstanceState.getInt("currentPosition", 0);
            app.setCurrentSection(section);
            app.setCurrentSectionData(sectionData);
        } else {
            // 还原Section之间的切换记录
            section = app.getCurrentSection();
            sectionData = app.getCurrentSectionData();
        }
        // Without a section or with no items there is nothing to show, so the activity closes.
        if (section == null || sectionData == null || sectionData.getItems() == null
                || sectionData.getItems().size() == 0) {
            	finish();
        } else {
            // Only a fresh launch takes the position from the intent. After a restore the saved
            // position is used, and itemId stays null so no correction by id follows.
            if (savedInstanceState == null) {
                currentIndex = intent.getIntExtra("item_position", 0);
            }
            // 恢复阅读位置
            String itemId = savedInstanceState == null ? intent.getStringExtra("item_id") : null;
            // All index arithmetic in this class, including the loops in loadPreviousArticle and
            // loadNextArticle, refers to this list.
            items = sectionData.getItemsWithOutAd();

            // 校验位置是否越界
            if (currentIndex >= items.size()) {
                currentIndex = items.size() - 1;
            }
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            item = (Item) items.get(currentIndex);
            // 根据ItemId向前修正位置
            if (itemId != null && !itemId.equals("") && !item.getItemId().equals(itemId) && currentIndex > 0) {
                do {
                    currentIndex--;
                    item = (Item) items.get(currentIndex);
                } while (!item.getItemId().equals(itemId) && currentIndex > 0);
            }
            // Kept as the pager's starting page.
            this.firstIndex = currentIndex;
            // 恢复分享过程
            if (app.isShareToWeixin()) {
                ShareUtil.shareItem(this.item, app.getExtraBundleFromWeixin(), this);
                app.setShareToWeixin(false);
                app.setExtraBundleFromWeixin(null);
                exitApp();
            } else {
            	if(ConfigPrefs.getPageDirection(this)==0){
            		// Pager mode jumps to the start page without animation, and from then on page
            		// changes go to the listener.
            		viewHolder = new DetailPagerAdapter(items, this);
                    viewPager.setAdapter(viewHolder);
                    viewPager.setOnPageChangeListener(new DetailMobilePageListener(this));
                    viewPager.setCurrentItem(firstIndex, false);
                    viewPager.setPagingEnabled(true);
            	}
            	else{
            		// Frame mode builds one view for the item: a web view for TWEET_TEXT and an
            		// article view otherwise.
            		if(this.item.getItemType()==ItemType.TWEET_TEXT){
            			detailView = createWebView(this.item);
            		}else{
            			detailView = createArticleView(this.item);
            		}
            		detailPage.addView(detailView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            	}
                // Brings the banner in line with the chosen item.
                getPreviousTitle();
            }
        }
    }
    
	@Override
	protected void onNewIntent(Intent intent){
		// Passing null state makes restoreArticle take item_position and item_id from the new
		// intent.
		fromType = intent.getStringExtra("from_source");
		if (!"from_widget".equals(fromType)){
			restoreArticle(intent, null);
        }
	}

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Stores exactly what restoreArticle reads back when state is restored.
        outState.putSerializable("currentSection", section);
        outState.putSerializable("currentSectionData", sectionData);
        outState.putInt("currentPosition", currentIndex);
    }

    final void getPreviousTitle() {
        // Refreshes detailView first, so the calls below and the other methods act on the view now
        // shown.
        detailView = getCurrentView();
        // 网页分享按钮可用性
        final ImageView view = (ImageView) bannerView.findViewById(R.id.share_btn);
        // Uses the same share-icon rule as applyTheme, so both places show the same icon.
        if (canShareToWeibo()) {
            themeHelper.setImageDrawable(view, R.drawable.forward_button);
        } else {
            themeHelper.setImageDrawable(view, R.drawable.btn_share);
        }
        if(item!=null){
        	if (item.isFav()) {
        		themeHelper.setImageDrawable(favoriteBtn, R.drawable.btn_fav);
        	}else{
        		themeHelper.setImageDrawable(favoriteBtn, R.drawable.btn_unfav);
        	}
        }
        // Because of the short-circuit, the entry counter is only incremented while the tip is
        // still pending. The tip fires when the counter returns 2, and the flag is persisted so it
        // never fires again.
        if (!tipShown && app.incrementEnterDetailNum() == 2) {
            tipShown = true;
            ConfigPrefs.putConfigBoolean("tip_detail", true, this);
            if (!isFinishing()) {
                FlurryHelper.logEventResourceParam(R.string.event_tips, R.string.event_tips_item, R.string.event_tips_fav);
                // 用户第二次看文章的时候显示一下提示
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final ViewStub stub = (ViewStub) findViewById(R.id.favorite_btn_tips);
                        final View v;
                        if (stub != null) {
                            v = stub.inflate();
                        } else {
                            // 如果没有stub，那么可以获取tips的layout的Id
                            v = findViewById(R.id.favorite_btn_tips_layout);
                            v.setVisibility(View.VISIBLE);
                        }
                        PopupWindow popup = ReaderPopups.createTipsPopup(DetailMobileActivity.this,
                                R.drawable.bg_detail_tips, R.string.tips_fav, R.string.tips_fav_desp);
                        if (popup != null) {
                            final View tipView = popup.getContentView();
                            // Measuring the tip with unspecified size gives the height needed for
                            // the offset. x is a third of the button width, and y is -(tip height
                            // + button height) + 10; for example, a tip of 60 and a button of 40
                            // give -90, placing the tip above the button.
                            tipView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                            popup.setAnimationStyle(android.R.style.Animation_Dialog);
                            // Any failure to show the popup is swallowed, so the dismiss listener
                            // below is still attached.
                            try {
                                popup.showAsDropDown(favoriteBtn, favoriteBtn.getMeasuredWidth() / 3, -tipView
                                        .getMeasuredHeight() - favoriteBtn.getMeasuredHeight() + 10);
                            } catch (final Exception e) {
                            }
                            popup.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    v.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }, 100);
            }
        }
        // Only ARTICLE items are marked read.
        if (item != null && item.getItemType() == ItemType.ARTICLE) {
            // 设置为已读
            item.setRead(true);
        }

        // The page up and down buttons appear only with paging method one and an ARTICLE item;
        // otherwise both are hidden.
        if (ConfigPrefs.isPagingMethodOne(this) && item.getItemType() == ItemType.ARTICLE) {
            final View pageUp = findViewById(R.id.page_up);
            pageUp.setVisibility(View.VISIBLE);
            pageUp.setOnClickListener(this);
            final View pageDown = findViewById(R.id.page_down);
            pageDown.setVisibility(View.VISIBLE);
            pageDown.setOnClickListener(this);
        } else {
            findViewById(R.id.page_up).setVisibility(View.GONE);
            findViewById(R.id.page_down).setVisibility(View.GONE);
        }

        // 处理评论数
        themeHelper.setImageDrawable(imageView, R.drawable.icon_no_comment);
        titleView.setText("");
        titleView.setVisibility(View.GONE);
        if (NetworkUtil.isNetworkConnected()) {
            // The previous count task is cancelled before a new one starts for this item.
            if(helper != null) {
                helper.cancel(true);
            }
            helper = new ItemCountTask(item, this);
            TaskExecutor.execute(helper, new String[0]);
        }
    }

    @Override
    public final void ensureFavorite() {
        // Toggles on the current isFav value; the icon and toast always reflect the new state.
        if (item.isFav()) {
            FavoriteApi.removeFavorite(item);
            themeHelper.setImageDrawable(favoriteBtn, R.drawable.btn_unfav);
            ActivityNavigator.showToast(R.string.unfavorite_success, this);
        } else {
            FavoriteApi.addFavorite(item);
            themeHelper.setImageDrawable(favoriteBtn, R.drawable.btn_fav);
            ActivityNavigator.showToast(R.string.favorite_success, this);
        }
    }

    @Override
    public void onClick(View v) {
        // page_up and page_down are guarded by hasPrevious and hasNext. next_article is not
        // guarded and relies on loadNextArticle's end-of-list branch.
        switch (v.getId()) {
        case R.id.page_up:
            if (hasPrevious()) {
                loadPreviousArticle();
            }
            break;
        case R.id.page_down:
            if (hasNext()) {
                loadNextArticle();
            }
            break;
        case R.id.favorite_btn:
            FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item,
                    R.string.event_detail_click_fav);
            ensureFavorite();
            break;
        case R.id.share_btn:
            FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item,
                    R.string.event_detail_click_share);
            // When canShareToWeibo holds, the tweet screen opens with the section type's name;
            // otherwise a share panel is created and kept in dialog.
            if (canShareToWeibo()) {
                ActivityNavigator.openTweetWithItem(section.getSectionType().getName(), item, this);
            } else {
            	dialog = ShareUtil.createSharePanel(this);
            }
            break;
        case R.id.more_btn:
            FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item,
                    R.string.event_detail_click_more);
            showMoreMenu();
            break;
        case R.id.btn_exit_fullscreen:
            onReadingModeChanged();
            break;
        case R.id.comment_layout:
            FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item,
                    R.string.event_detail_click_comment);
            openComments();
            break;
        case R.id.next_article:
            FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item,
                    R.string.event_detail_next_article);
            loadNextArticle();
            break;
        }
    }

    @Override
    public final boolean loadPreviousArticle() {
    	boolean result = false;
    	Item item = null;
    	// 跳过不在详情页展示的广告
    	do{
        	currentIndex--;
            // Past the start, the index stays 0, the toast shows and true is returned. If this
            // happens on the first step, item is still null and nothing moves; if entries were
            // skipped first, item holds the last one read and the view moves to index 0.
            if (currentIndex < 0) {
                currentIndex = 0;
                Toast.makeText(this, "\u5df2\u7ecf\u5230\u7b2c\u4e00\u9875\uff0c\u8fd4\u56de\u770b\u770b\u522b\u7684\u5427", Toast.LENGTH_SHORT).show();
                result = true;
                break;
            }
            item = (Item) items.get(currentIndex);
    	}while (item == null || item.getItemType() == ItemType.ADS_ARTICLE && item.getAd_redirect_type() != 3);
        if (item != null) {
            // Pager mode only moves the pager. Frame mode builds a new view for this.item and
            // animates it in with "pre".
            if(ConfigPrefs.getPageDirection(this)==0){
            	viewPager.setCurrentItem(currentIndex, true);
            }
            else{
            	final DetailView pre = detailView;
            	this.item = (Item) items.get(currentIndex);
            	if(this.item.getItemType() == ItemType.TWEET_TEXT){
            		detailView =  createWebView(this.item);
            	}else{
            		detailView = createArticleView(this.item);
            	}
            	animateSwitch(pre, detailView, "pre");
            }
        }
        return result;
    }

    @Override
    public final boolean loadNextArticle() {
    	boolean result = false;
    	Item item = null;
    	// 跳过不在详情页展示的广告
    	do{
        	// Same skipping rule as loadPreviousArticle, but moving forward.
        	currentIndex++;
            // Past the end, the index stays on the last item, loadContent is called and true is
            // returned. As before, the view only moves if an entry was read before the end was
            // reached.
            if (currentIndex >= items.size()) {
                currentIndex = items.size() - 1;
                loadContent();
                result = true;
                break;
            }
            item = (Item) items.get(currentIndex);
    	}while (item == null || item.getItemType() == ItemType.ADS_ARTICLE && item.getAd_redirect_type() != 3);
        if (item != null) {
            // Pager mode only moves the pager. Frame mode builds a new view and animates it in
            // with "next".
            if(ConfigPrefs.getPageDirection(this)==0){
            	viewPager.setCurrentItem(currentIndex, true);
            }else{
            	final DetailView pre = detailView;
            	this.item = (Item) items.get(currentIndex);
            	if(this.item.getItemType() == ItemType.TWEET_TEXT){
            		detailView =  createWebView(this.item);
            	}else{
            		detailView = createArticleView(this.item);
            	}
            	animateSwitch(pre, detailView, "next");
            }
        }
        return result;
    }
    
    /*
     *  切换文章时的动画
     *  动作的过程中操作的view有两点：
     *  1、当前可见页
     *  2、将出现的页面
     */
	private void animateSwitch(View pre, View current, final String flag){
		// Runs before the animations, so banner state, read marking and the count task are already
		// updated for the new item.
		Advertisement.runTargetAddDataInArticle();
		getPreviousTitle();
		// "next" and "pre" pick opposite animation sets, and the direction picks horizontal or
		// vertical ones. Any other flag sets no animation.
		if(flag.equals("next")){
			if(ConfigPrefs.getPageDirection(this)==0){
				//水平滚屏
				current.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in_highspeed));
				// Only the "next" branch checks pre for null.
				if(pre!=null){
					pre.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out_highspeed));
				}
			}else{
				//垂直滚屏
				current.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
				if(pre!=null){
					pre.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
				}
			}
		}
		else if(flag.equals("pre")){
			if(ConfigPrefs.getPageDirection(this)==0){
				//水平滚屏
				current.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in_highspeed));
				pre.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out_highspeed));
			}else{
				//垂直滚屏
				current.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_in));
				pre.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_out));
			}
		}
		// In frame mode the new view is added before the old one is removed, so the frame is never
		// empty during the switch.
		if(ConfigPrefs.getPageDirection(this)!=0){
			detailPage.addView(current, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			detailPage.removeViewInLayout(pre);
		}
		FlurryAgent.onPageView();
        // 开始记录行为数据
        BehaviorCollector.startReading(item.getItemId(), String.valueOf(item.getSectionType().getValue()), 
        		item.getSectionId(),applyOrientation());
	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Always returns false, whichever item was chosen.
        switch (item.getItemId()) {
        case R.id.menu_showimage:
            if (detailView != null) {
                detailView.showImages();
            }
            break;
        case R.id.menu_full_screen:
            FlurryHelper.logEventResource(R.string.event_menu_fullscreen);
            // The full-screen entry toggles: it enters fullscreen when the flag is off and leaves
            // it otherwise.
            if (!ConfigPrefs.getConfigFlag("detail_fullscreen", this)) {
                showFullscreen();
            } else {
                onReadingModeChanged();
            }
            break;
        }
        return false;
    }

    @Override
    public final void onPageScrolled(final int position) {
        // The pager's shown page, also before any swipe has reported it.
        getCurrentView();
        // Passes the scroll position to setFontSize on the current detail view.
        if (detailView != null) {
            detailView.setFontSize(position);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (detailView != null) {
            detailView.refresh();
        }
        // The activity is recreated when the device type check reports a change.
        if (DeviceUtil.refreshPadFoneType(this)) {
            recreateIfSupported();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The full-screen entry's title follows the current flag.
        if (!ConfigPrefs.getConfigFlag("detail_fullscreen", this)) {
            menu.findItem(R.id.menu_full_screen).setTitle(R.string.menu_is_fullscreen);
        } else {
            menu.findItem(R.id.menu_full_screen).setTitle(R.string.menu_not_fullscreen);
        }
        final int readMode = ConfigPrefs.getReadMode(this);
        // 具体到网络情况的显示方式。
        boolean imageMode = false;
        // The show-image entry is visible only when mobile data is connected and read mode is not
        // 1, or Wi-Fi is connected and read mode is 2. For example, mobile with mode 0 shows it,
        // while Wi-Fi with mode 0 hides it.
        if ((NetworkUtil.isMobileConnected() && readMode != 1) || (NetworkUtil.isWifiConnected() && readMode == 2)) {
            imageMode = false;
        } else {
            imageMode = true;
        }
        // 根据网络状态/阅读模式/网络情况三项来设置图片显示
        if (imageMode) {
            menu.findItem(R.id.menu_showimage).setVisible(false);
        } else {
            menu.findItem(R.id.menu_showimage).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void applyTheme() {
        // 网页文章主题更新
        super.applyTheme();
        // Refreshes detailView so the theme reaches the view now shown.
        getCurrentView();
        if(detailView != null)
        	detailView.applyTheme();
        themeHelper.setViewBackground(DetailMobileActivity.this, R.id.detail_banner_content, R.drawable.detail_banner_background);
        
        if(item!=null){
        	if (item.isFav()) {
        		themeHelper.setImageDrawable(favoriteBtn, R.drawable.btn_fav);
        	}else{
        		themeHelper.setImageDrawable(favoriteBtn, R.drawable.btn_unfav);
        	}
        }
        // The badge state is read from titleView's visibility, which onCountsLoaded and
        // getPreviousTitle keep in sync with the count.
        if (titleView.getVisibility() == View.GONE) {
            themeHelper.setImageDrawable(imageView, R.drawable.icon_no_comment);
        } else {
            themeHelper.setTextColor(titleView, R.color.detail_mobile_comment_text_color);
            themeHelper.setBackground(titleView, R.drawable.bg_comment_num);
            themeHelper.setImageDrawable(imageView, R.drawable.icon_has_comment);
        }
        final ImageView btn = (ImageView) bannerView.findViewById(R.id.share_btn);
        // This share icon is set first and then overwritten by the canShareToWeibo check below.
        themeHelper.setImageDrawable(btn, R.drawable.btn_share);
        themeHelper.setImageDrawable((ImageView) bannerView.findViewById(R.id.next_article),
        		R.drawable.btn_followed_article);
        themeHelper.setImageDrawable((ImageView) bannerView.findViewById(R.id.more_btn),
        		R.drawable.btn_more_opr);
        themeHelper.setImageDrawable(exitFullscreenBtn, R.drawable.btn_exit_fullscreen);
        
        if (canShareToWeibo()) {
            themeHelper.setImageDrawable((ImageView) bannerView.findViewById(R.id.share_btn),
            		R.drawable.forward_button);
        } else {
            themeHelper.setImageDrawable((ImageView) bannerView.findViewById(R.id.share_btn),
            		R.drawable.btn_share);
        }
        themeHelper.setViewBackground(this, R.id.content_view, R.drawable.detail_background);
        themeHelper.setViewBackground(this, R.id.banner_line, R.drawable.detail_banner_line);
    }

    @Override
    public final void onMenuTouch() {
        // Widget launches open the item list. Otherwise the current position goes back as the
        // "Position" result, and the activity closes with a slide-out.
        if ("from_widget".equals(fromType)) {
            ActivityNavigator.openItemListFromWidget(this);
        } else {
            final Intent intent = new Intent();
            intent.putExtra("Position", currentIndex);
            setResult(RESULT_OK, intent);
            this.finish();
            overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

    @Override
    public final void showFullscreen() {
        // Acts only when the panel is visible; the exit button appears 1000 ms after the panel
        // starts its exit animation. The flag is written in every case.
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.detail_bottom_panel_exit));
            bottomPanel.setVisibility(View.GONE);
            exitFullscreenBtn.postDelayed(new Runnable() {
				@Override
				public void run() {
					exitFullscreenBtn.setVisibility(View.VISIBLE);
				}
			}, 1000);
        }
        ConfigPrefs.putConfigBoolean("detail_fullscreen", true, this);
    }

    @Override
    public final void onReadingModeChanged() {
        // Acts only when the panel is hidden; the exit button is hidden after 250 ms. The flag is
        // cleared in every case.
        if (bottomPanel.getVisibility() == View.GONE) {
            bottomPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.detail_bottom_panel_enter));
            bottomPanel.setVisibility(View.VISIBLE);
            exitFullscreenBtn.postDelayed(new Runnable() {
				@Override
				public void run() {
					exitFullscreenBtn.setVisibility(View.GONE);
				}
			}, 250);
        }
        ConfigPrefs.putConfigBoolean("detail_fullscreen", false, this);
    }

    @Override
    public final void onCountsLoaded(final int[] counts) {
        // counts[0] is the comment count, and a null array counts as 0.
        final int count = counts != null ? counts[0] : 0;
        if (count == 0) {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
            themeHelper.setImageDrawable(imageView, R.drawable.icon_no_comment);
        } else {
            titleView.setText("");
            // The badge is capped at "999"; for example, 1500 shows "999" and 42 shows "42".
            if (count > 999) {
                titleView.setText("999");
            } else {
                titleView.setText("" + count);
            }
            titleView.setVisibility(View.VISIBLE);
            themeHelper.setTextColor(titleView, R.color.detail_mobile_comment_text_color);
            themeHelper.setBackground(titleView, R.drawable.bg_comment_num);
            themeHelper.setImageDrawable(imageView, R.drawable.icon_has_comment);
        }
        // Only a 3-entry result carries like and dislike numbers. These only ever raise the item's
        // counts: a stored 10 likes stays 10 when 8 arrive.
        if (counts != null && counts.length == 3) {
            final Item item = getItem();
            if (item != null) {
                if (item.getLikeNum() < counts[1]) {
                    item.setLikeNum(counts[1]);
                }
                if (item.getDisLikeNum() < counts[2]) {
                    item.setDisLikeNum(counts[2]);
                }
            }
            // Update Banner UI
            final DetailView webView = getDetailView();
            // The like and dislike display is then refreshed on the current detail view.
            updateLikeCount(webView);
            updateDislikeCount(webView);

        }
    }
}
