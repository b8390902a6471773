/*
 * Base screen for reading a single item: it tracks the current item, its place in the loaded list,
 * and where the reader came from. Lifecycle hooks start and stop reading analytics and save the
 * section data in the background when the screen pauses. Swipes, double taps and volume keys go
 * through the shared gesture detector and key handlers, which either page inside the current
 * DetailView or leave the screen. Loading more items, the tag dialog, the "more" menu and share
 * results all go through the single `dialog` field and the `items`/`currentIndex` pair, which
 * subclasses keep up to date.
 */
package com.peldevo.pad.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.flurry.android.FlurryAgent;
import com.peldevo.pad.adapter.DetailPagerAdapter;
import com.peldevo.pad.adapter.FavTagAdapter;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionSaveTask;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DetailMenuClickListener;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ReaderPopups;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.ShareUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public abstract class DetailActivity extends BaseActivity implements ArticleChangeListener
{
    /**
     * Request code for the share flow; onActivityResult hands it back to ShareUtil.shareItemTo, so
     * a follow-up share result comes back to the same case.
     */
    private static final int REQUEST_SHARE = 5;
    /**
     * Untyped list of Item objects, refreshed from sectionData after each successful load; the
     * title helpers cast its entries to Item and index it around currentIndex.
     */
    protected List items;
    /**
     * Index where reading started; onFling compares currentIndex against it to decide whether a
     * right swipe leaves the screen.
     */
    protected int firstIndex;
    protected int currentIndex;
    protected Item item;

    protected Section section = null;

    protected SectionData sectionData = null;
    protected SlidingMenu slidingMenu3;

    public DetailPagerAdapter viewHolder;
    /**
     * While true, loadContent starts no LoadNextPageTask on the path without a search source.
     */
    boolean noMore = false;
    private FavTagListViewTask tagTask = null;
    protected TextView titleView;
    protected DetailView detailView;
    protected ImageView imageView;

    /**
     * Set in onCreate when either the search keywords or the tag id is non-empty; it sends
     * loadContent to FavoriteLoadTask instead of LoadNextPageTask.
     */
    protected boolean hasSource = false;
    /**
     * Starts at -1 and is overwritten in onCreate from the app's stored page index;
     * loadMoreListener advances it and writes it back.
     */
    protected int pageNo = -1;
    protected String sourceId;

    protected String sourceKey;

    protected String fromType;

    protected ItemCountTask helper;
    /**
     * Last dialog shown by showTagDialog or showMoreMenu; onActivityResult shows it again and
     * onConfigurationChanged dismisses it.
     */
    protected Dialog dialog;

    /**
     * Shared by every view built in createArticleView and createWebView, so they all use the same
     * swipe and double-tap handling.
     */
    public GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // gestureListener is a field initializer, so it already exists when onCreate runs and
        // builds the detector.
        this.gestureDetector = new GestureDetector(this, this.gestureListener);

        this.sourceId = this.app.getSearchKeywords();
        this.pageNo = this.app.getPageIndex();
        this.sourceKey = this.app.getTagId();
        // Both values are checked with isEmpty, so an empty keyword string and an empty tag id
        // together count as no source.
        this.hasSource = !TextUtils.isEmpty(this.sourceId) || !TextUtils.isEmpty(this.sourceKey);
    }

    /**
     * Maps fromType to a numeric entry-point code for BehaviorCollector.startReading: null or
     * empty gives 0, each known value gives 1 to 8 (for example "from_widget" gives 4), and any
     * other string gives 9.
     */
    public final int applyOrientation()
    {
        int orientation = 0;
        if (TextUtils.isEmpty(this.fromType))
        {
            return orientation;
        }

        if (this.fromType.equals("from_item_list") || this.fromType.equals("from_item_grid") || this.fromType.equals("from_personal_page"))
        {
            orientation = 1;
        }
        else if (this.fromType.equals("from_home_list"))
        {
            orientation = 2;
        }
        else if (this.fromType.equals("from_subscription_preview"))
        {
            orientation = 3;
        }
        else if (this.fromType.equals("from_widget"))
        {
            orientation = 4;
        }
        else if (this.fromType.equals("from_item_fav_grid") || this.fromType.equals("from_item_fav_list"))
        {
            orientation = 5;
        }
        else if (this.fromType.equals("from_push"))
        {
            orientation = 6;
        }
        else if (this.fromType.equals("from_recommend"))
        {
            orientation = 7;
        }
        else if (this.fromType.equals("from_detail_ads"))
        {
            orientation = 8;
        }
        else
        {
            orientation = 9;
        }

        return orientation;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        FlurryAgent.onPageView();
        if (this.item != null)
        {
            // Reading starts only once an item is set; onPause always calls stopReading, whether
            // or not a start happened.
            BehaviorCollector.startReading(this.item.getItemId(), this.item.getSectionType().getValue() + "", this.item.getSectionId(), this
                    .applyOrientation());
        }
    }

    @Override
    protected void onPause()
    {
        // Tracking stops and the section data is saved on a background task before the superclass
        // pause runs.
        BehaviorCollector.stopReading();
        new SectionSaveTask(this.sectionData).start();
        super.onPause();
    }

    /**
     * Decides whether a fling means going back or opening comments; any fling that fits neither
     * case falls through to the default handler.
     */
    protected GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float vY)
        {
            boolean result = false;
            if (e1 == null || e2 == null)
            {
                return super.onFling(e1, e2, velocityX, vY);
            }

            // A fling counts as horizontal only when its horizontal distance is more than four
            // times its vertical distance.
            float verticalMinDistance = 4;
            int x1 = 150;
            int x2 = 100;

            int fromY = (int) Math.abs(e1.getY() - e2.getY());
            // Start minus end, so a negative value is a rightward swipe. Example: x from 400 to
            // 600 with 30 px of vertical drift gives fromX -200; 200 > 120, so it takes the
            // rightward branch.
            int fromX = (int) (e1.getX() - e2.getX());
            int diffX = Math.abs(fromX);

            // A rightward swipe must travel more than 150 px; a leftward swipe needs more than 100
            // px.
            if (fromX < -x1 && diffX > fromY * verticalMinDistance)
            {// 向右滑手势处理
                // With a non-zero page direction, a rightward swipe always leaves the screen and
                // consumes the event.
                if (ConfigPrefs.getPageDirection(DetailActivity.this) != 0)
                {
                    FlurryHelper.logEventResourceParam(R.string.event_detail_back_way, R.string.event_detail_back, R.string.event_detail_back_byfling);
                    result = true;
                    onMenuTouch();
                }
                else
                {
                    // 在首页时不处理此手势
                    if (currentIndex > firstIndex)
                    {
                        result = false;
                    }
                    else
                    {
                        FlurryHelper.logEventResourceParam(R.string.event_detail_back_way, R.string.event_detail_back,
                                R.string.event_detail_back_byfling);
                        result = false;
                        onMenuTouch();
                    }
                }
            }
            else if (fromX > x2 && diffX > fromY * verticalMinDistance)
            {// 向左滑手势处理
                // A leftward swipe opens comments only with a non-zero page direction; otherwise
                // it returns false and does nothing.
                if (ConfigPrefs.getPageDirection(DetailActivity.this) != 0)
                {
                    FlurryHelper.logEventResourceParam(R.string.event_detail_group, R.string.event_detail_item, R.string.event_detail_fling_comment);
                    openComments();
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
            else
            {
                result = super.onFling(e1, e2, velocityX, vY);
            }
            return result;
        };

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e)
        {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e)
        {
            // Double tap leaves only when the "double_click_back" flag is on; it always returns
            // false, so the tap is never consumed.
            if (ConfigPrefs.getConfigFlag("double_click_back", DetailActivity.this))
            {
                FlurryHelper.logEventResourceParam(R.string.event_detail_back_way, R.string.event_detail_back, R.string.event_detail_back_doubleclick);
                onMenuTouch();
            }
            return false;
        }

    };

    public final Item getItem()
    {
        return this.item;
    }

    public final Section getSection()
    {
        return this.section;
    }

    /**
     * True only when the item and its section type exist and that type allows tagging;
     * showMoreMenu hides the label row otherwise.
     */
    public final boolean canTag()
    {
        if (this.item != null && this.item.getSectionType() != null)
        {
            if (this.item.getSectionType().isAllowTagItem())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Subclasses make the current item a favourite; showTagDialog calls this before loading tags
     * for an item that is not yet one.
     */
    protected abstract void ensureFavorite();

    /**
     * With a source, a non-null tag key takes precedence over the keyword search, so an empty but
     * non-null sourceKey still picks the tag-key constructor. Results come back through
     * loadMoreListener.
     */
    protected final void loadContent()
    {
        if (this.hasSource)
        {
            FavoriteLoadTask params;
            if (this.sourceKey != null)
            {
                params = new FavoriteLoadTask(this, section, sectionData, sourceKey, loadMoreListener);
            }
            else
            {
                params = new FavoriteLoadTask(this, section, sectionData, this.sourceId, this.pageNo, loadMoreListener);
            }
            TaskExecutor.execute(params, new String[0]);
        }
        else if (!this.noMore)
        {
            TaskExecutor.execute(new LoadNextPageTask(this), new String[0]);
        }
    }

    /**
     * Runs after FavoriteLoadTask finishes: it re-reads items from sectionData and moves on only
     * when an entry exists after currentIndex.
     */
    private LoadResultCallback loadMoreListener = new LoadResultCallback() {

        @Override
        public void onResult(boolean isSuccess)
        {
            if (isSuccess)
            {
                items = sectionData.getItems();
                if (currentIndex + 1 < items.size())
                {
                    // Only the keyword path is paged; the page number is saved to the app so
                    // onCreate picks it up next time.
                    if (sourceKey == null)
                    {
                        DetailActivity.this.pageNo++;
                        app.setPageIndex(pageNo);
                    }
                    loadNextArticle();
                }
                else
                {
                    showToast(R.string.no_more_content);
                }
            }
            else
            {
                showToast("没有更多内容了");
            }
        }

    };

    /**
     * True only for TWEET_TEXT items; showMoreMenu uses a wider test (any non-article type).
     */
    public final boolean isTweet()
    {
        if (this.item != null && this.item.getItemType() == ItemType.TWEET_TEXT)
        {
            return true;
        }
        return false;
    }

    /**
     * Default that moves nowhere and reports success; subclasses that page between items override
     * it.
     */
    @Override
    public boolean loadPreviousArticle()
    {
        return true;
    }

    @Override
    public boolean loadNextArticle()
    {
        return true;
    }

    public void onPageScrolled(int position)
    {
    }

    public void showFullscreen()
    {
        FlurryHelper.logEventResource(R.string.event_menu_fullscreen);
    }

    public void onReadingModeChanged()
    {
    }

    /**
     * Delegates to the current view's pageUp; with no view it reports false, so the volume keys do
     * not page.
     */
    protected boolean hasPrevious()
    {
        if (detailView != null)
        {
            return detailView.pageUp();
        }
        return false;
    }

    protected boolean hasNext()
    {
        if (detailView != null)
        {
            return detailView.pageDown();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        // In this paging mode, both volume keys are consumed even when the view cannot move, so
        // the system volume never changes here.
        if (ConfigPrefs.isPagingMethodZero(this))
        {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                if (hasNext())
                {
                    loadNextArticle();
                }
                handled = true;
            }
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
                if (hasPrevious())
                {
                    loadPreviousArticle();
                }
                handled = true;
            }
        }

        if (!handled)
        {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        // Matching key-up events are consumed as well, so the volume keys do nothing else in this
        // mode.
        if (ConfigPrefs.isPagingMethodZero(this))
        {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                handled = true;
            }
        }

        if (!handled)
        {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onBackPressed()
    {
        FlurryHelper.logEventResourceParam(R.string.event_detail_back_way, R.string.event_detail_back, R.string.event_detail_back_bykey);
        // Without a sliding menu, back behaves like the menu touch; with one, back opens the menu
        // and the screen stays open.
        if (this.slidingMenu3 == null)
        {
            this.onMenuTouch();
        }
        else
        {
            this.slidingMenu3.showMenu();
        }
    }

    /**
     * Returns null when there is no earlier entry, and "" when the entry has no title. Articles
     * use their title; other types use the author name.
     */
    private String getPreviousTitle()
    {
        int index = currentIndex - 1;
        String title = null;
        if (index >= 0)
        {
            Item item = (Item) items.get(index);
            if (item.getItemType() == ItemType.ARTICLE)
            {
                title = item.getArticleTitle();
            }
            else
            {
                title = item.getAuthorName();
            }
            if (title == null)
            {
                title = "";
            }
        }
        return title;
    }

    private String getNextTitle()
    {
        int index = currentIndex + 1;
        String title = null;
        // Checks bounds against the current size of items, which grows after loadMoreListener
        // refreshes it.
        if (index < items.size())
        {
            Item item = (Item) items.get(index);
            if (item.getItemType() == ItemType.ARTICLE)
            {
                title = item.getArticleTitle();
            }
            else
            {
                title = item.getAuthorName();
            }
            if (title == null)
            {
                title = "";
            }
        }
        return title;
    }

    protected final void openComments()
    {
        FlurryHelper.logEventResourceParam(R.string.event_comment_way, R.string.event_comment, R.string.event_read_comment);
        ActivityNavigator.openComment(this, this.item);
    }

    /**
     * Titles come from currentIndex, so callers must set currentIndex to this item's position
     * before building the view.
     */
    protected final DetailView createArticleView(Item item)
    {
        DetailArticleView view = new DetailArticleView(this);
        view.setItem(item);
        view.setGestureDetector(this.gestureDetector);
        view.setOnChangeArticleListener(this);
        view.setPreviousTitle(getPreviousTitle());
        view.setNextTitle(getNextTitle());

        return view;
    }

    protected final DetailView createWebView(Item tweet)
    {
        TweetDetailView view = new TweetDetailView(this, tweet);
        // The content is filled before the gesture detector and listener are attached, unlike the
        // article view, which sets its item first.
        view.populateContent();
        view.setGestureDetector(this.gestureDetector);
        view.setOnChangeArticleListener(this);
        view.setPreviousTitle(getPreviousTitle());
        view.setNextTitle(getNextTitle());
        return view;
    }

    /**
     * True only when the section's type is a Weibo type and ShareUtil finds a section of that same
     * type.
     */
    protected final boolean canShareToWeibo()
    {
        boolean isCirculateForShare = false;
        if (this.section != null)
        {
            SectionType sectionType = this.section.getSectionType();
            if (sectionType.isWeibo())
            {
                Section weibo = ShareUtil.findSection(sectionType);
                if (weibo != null)
                {
                    isCirculateForShare = true;
                }
            }
        }
        return isCirculateForShare;
    }

    public final void showTagDialog()
    {
        // The panel width is used as the dialog's height.
        int width = ScreenLayoutHelper.getFillWidth(this);
        int height = ScreenLayoutHelper.getPanelWidth(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_detail_tag_list, null);

        this.dialog = ReaderPopups.createBottomDialog(this, view, width, height);

        final EditText text = (EditText) view.findViewById(R.id.new_tag);
        // Limits the typed tag through ByteLengthInputFilter.
        text.setFilters(new InputFilter[] { new ByteLengthInputFilter() });
        final ListView tagList = (ListView) view.findViewById(R.id.tag_list);
        View emptyView = view.findViewById(R.id.empty_view);
        tagList.setEmptyView(emptyView);
        tagList.setSelector(R.drawable.transparent);
        // Multiple choice lets the user tick several existing tags; the OK handler reads them with
        // isItemChecked.
        tagList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                // Needs Wi-Fi: otherwise it only shows a toast and the dialog stays open.
                if (NetworkUtil.isWifiConnected())
                {
                    String inputText = text.getText().toString();
                    // The typed tag goes first, then each ticked row in order. Example: typing "a"
                    // and ticking rows 0 and 2 ("b", "d") passes ["a", "b", "d"] to joinWithComma.
                    ArrayList tagNameList = new ArrayList(8);
                    if (!TextUtils.isEmpty(inputText))
                    {
                        tagNameList.add(inputText);
                    }
                    FavTagAdapter adapter = (FavTagAdapter) tagList.getAdapter();
                    int count = adapter == null ? 0 : adapter.getCount();
                    for (int i = 0; i < count; i++)
                    {
                        if (tagList.isItemChecked(i))
                        {
                            tagNameList.add(adapter.getTag(i).getTagName());
                        }
                    }
                    String itemId = item.getItemId();
                    String tagName = ArticleHelper.joinWithComma(tagNameList);
                    if (!TextUtils.isEmpty(itemId))
                    {
                        // Runs only when the item has an id; the dialog is dismissed in either
                        // case.
                        TaskExecutor.execute(new FavTagAddTask(DetailActivity.this), new String[] { itemId, tagName });
                    }
                    dialog.dismiss();
                }
                else
                {
                    showToast(R.string.wifi_setting);
                }
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().clearFlags(131072);

        // Top Theme
        ThemeManager manager = ThemeManager.getInstance();
        if (DeviceUtil.getScreenType() == ScreenSize.XLARGE)
        {
            manager.applyBackground(view, R.drawable.bg_sharechannel_xlarge);
        }
        else
        {
            manager.applyBackground(view, R.drawable.bg_sharechannel);
        }
        manager.applyBackground(view.findViewById(R.id.title), R.drawable.detail_favtag_background);
        manager.applyBackground(view.findViewById(R.id.confirm_layout), R.drawable.detail_favtag_background);
        manager.applyBackground(view.findViewById(R.id.dialog_divider), R.drawable.sliding_item_line);
        manager.applyBackground(view.findViewById(R.id.cancel), R.drawable.bg_favtag_cancel);
        manager.applyBackground(view.findViewById(R.id.ok), R.drawable.bg_favtag_confirm);
        manager.applyImageDrawable((ImageView) view.findViewById(R.id.empty_image), R.drawable.icon_no_favtag);

        manager.applyTextColor((TextView) view.findViewById(R.id.cancel), R.color.detail_favtag_button_cancel);
        manager.applyTextColor((TextView) view.findViewById(R.id.ok), R.color.detail_favtag_button_confirm);

        // List View Theme
        manager.applyDivider(tagList, R.drawable.sliding_item_line);
        manager.applyBackground(tagList, R.drawable.tag_list_background);
        tagList.setDividerHeight(2);

        // Empty View Theme
        manager.applyTextColor((TextView) emptyView.findViewById(R.id.empty_text), R.color.detail_newtag_text_color);

        // New Tag Theme
        manager.applyTextColor(text, R.color.detail_newtag_text_color);
        manager.applyBackground(text, R.drawable.bg_fav_tag_input);

        // Makes the item a favourite before its tags are requested, so tagging applies to a
        // favourited item.
        if (this.item != null && !this.item.isFav())
        {
            ensureFavorite();
        }

        // Fills tagList in the background with the tags for this item id; the list's empty view
        // shows until rows arrive.
        this.tagTask = new FavTagListViewTask(tagList);
        TaskExecutor.execute(this.tagTask, new String[] { this.item.getItemId() });
    }

    protected final void showMoreMenu()
    {
        Dialog d = null;
        // Any non-article item gets only the font and brightness dialog instead of the full menu.
        boolean isTweet = this.item != null && this.item.getItemType() != ItemType.ARTICLE;

        if (isTweet)
        {
            d = ReaderPopups.createFontBrightDialog(this);
        }
        else
        {
            int screenWith = ScreenLayoutHelper.getFillWidth(this);
            ScreenLayoutHelper.getWrapSize();

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            final View popupMenu = layoutInflater.inflate(R.layout.popup_detail_more, null);

            TaskExecutor.prepareView(popupMenu);

            // Without tagging, the label row and the divider before it are hidden.
            if (!canTag())
            {
                popupMenu.findViewById(R.id.menu_label).setVisibility(View.GONE);
                popupMenu.findViewById(R.id.divider).setVisibility(View.GONE);
            }

            // Set Theme for Detail More Menu
            ThemeManager manager = ThemeManager.getInstance();
            if (DeviceUtil.getScreenType() == ScreenSize.XLARGE)
            {
                manager.applyBackground(popupMenu, R.drawable.bg_sharechannel_xlarge);
            }
            else
            {
                manager.applyBackground(popupMenu, R.drawable.bg_sharechannel);
            }
            manager.applyBackground(popupMenu.findViewById(R.id.menu_reward), R.drawable.row_background);
            manager.applyBackground(popupMenu.findViewById(R.id.menu_adjust_font_bright), R.drawable.row_background);
            manager.applyBackground(popupMenu.findViewById(R.id.menu_label), R.drawable.row_background);
            manager.applyBackground(popupMenu.findViewById(R.id.menu_fullscreen), R.drawable.row_background);

            manager.applyBackground(popupMenu.findViewById(R.id.divider_top), R.drawable.sliding_item_line);
            manager.applyBackground(popupMenu.findViewById(R.id.divider), R.drawable.sliding_item_line);
            manager.applyBackground(popupMenu.findViewById(R.id.divider_bottom), R.drawable.sliding_item_line);

            manager.applyImageDrawable((ImageView) popupMenu.findViewById(R.id.icon_reward), R.drawable.icon_reward_menu);
            manager.applyImageDrawable((ImageView) popupMenu.findViewById(R.id.icon_font), R.drawable.icon_font_menu);
            manager.applyImageDrawable((ImageView) popupMenu.findViewById(R.id.icon_lable), R.drawable.icon_lable_menu);
            manager.applyImageDrawable((ImageView) popupMenu.findViewById(R.id.icon_fullscreen), R.drawable.icon_fullscreen_menu);

            Dialog menuDialog = ReaderPopups.createBottomDialog(this, popupMenu, screenWith, LinearLayout.LayoutParams.WRAP_CONTENT);

            // One listener serves all four rows and holds the dialog so that it can close it.
            DetailMenuClickListener listener = new DetailMenuClickListener(this, menuDialog);

            popupMenu.findViewById(R.id.menu_reward).setOnClickListener(listener);
            popupMenu.findViewById(R.id.menu_label).setOnClickListener(listener);
            popupMenu.findViewById(R.id.menu_adjust_font_bright).setOnClickListener(listener);
            popupMenu.findViewById(R.id.menu_fullscreen).setOnClickListener(listener);

            d = menuDialog;
        }

        // Stored so that share results and configuration changes can reach the menu that is on
        // screen.
        this.dialog = d;
        this.dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled result is ignored for every request code.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            return;
        }

        switch (requestCode)
        {
            case REQUEST_SHARE: {
                // For a Weibo section, the item is forwarded through the tweet screen; otherwise a
                // result with no data shows the last dialog again.
                if (this.section != null && this.section.getSectionType().isWeibo())
                {
                    ActivityNavigator.showToastText("转发到 " + this.section.getSectionType().getName() + "中...", this);

                    ActivityNavigator.openTweetWithItem(this.section.getSectionType().getName(), this.item, this);
                }
                else if (data == null)
                {
                    if (this.dialog != null)
                        this.dialog.show();
                }
                else
                {
                    // The chosen channel comes from the "ShareChannel" extra, and REQUEST_SHARE is
                    // passed again so any further result returns here.
                    ShareChannel channel = (ShareChannel) data.getSerializableExtra("ShareChannel");
                    ShareUtil.shareItemTo(this, channel, this.item, REQUEST_SHARE);
                }
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // An open dialog is closed on rotation or resize, and any exception from dismiss is
        // ignored.
        if (this.dialog != null && this.dialog.isShowing())
        {
            try
            {
                this.dialog.dismiss();
            }
            catch (Exception e)
            {
            }
        }
    }

    public DetailView getDetailView()
    {
        return detailView;
    }

    /**
     * When a pager adapter exists, this also resets detailView to the pager's current view, so
     * hasNext and hasPrevious act on the visible page.
     */
    public final DetailView getCurrentView()
    {
        DetailView currentView = null;

        if (this.viewHolder != null)
        {
            this.detailView = this.viewHolder.currentView;
            currentView = this.viewHolder.currentView;
        }
        else
        {
            currentView = this.getDetailView();
        }

        return currentView;
    }

    /**
     * Zero or negative counts show the fixed label, counts up to 9999 show the number, and larger
     * counts show whole ten-thousands with "W": 12345 gives "1W", 99999 gives "9W".
     */
    public final void updateLikeCount(DetailView currentView)
    {
        int count = 0;
        if (this.item != null)
        {
            count = this.item.getLikeNum();
        }

        String number = null;
        if (count <= 0)
        {
            number = "顶";
        }
        else if (count <= 9999)
        {
            number = String.valueOf(count);
        }
        else
        {
            int num = count / 10000;
            number = String.valueOf(num) + "W";
        }

        if (currentView != null)
        {
            currentView.setTopContent(number);
        }
    }

    /**
     * Same formatting rules as the like count, using the dislike count and setTreadContent.
     */
    public final void updateDislikeCount(DetailView currentView)
    {
        int count = 0;
        if (this.item != null)
        {
            count = this.item.getDisLikeNum();
        }

        String number = null;
        if (count <= 0)
        {
            number = "踩";
        }
        else if (count <= 9999)
        {
            number = String.valueOf(count);
        }
        else
        {
            int num = count / 10000;
            number = String.valueOf(num) + "W";
        }

        if (currentView != null)
        {
            currentView.setTreadContent(number);
        }
    }

}
