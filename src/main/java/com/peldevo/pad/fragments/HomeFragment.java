/*
 * Runs the tablet home screen: a pager of section grids under a header with the account name, a
 * refresh button that swaps with a progress bar, and a pop-up "more" menu. onCreate reads the
 * first-use flag and registers a local broadcast receiver. On a first launch without a logged-in
 * account, onActivityCreated seeds a hot section and starts LoadSectionsTask, then builds the
 * pager on the page stored in App.initProgress. onResume redraws the header and starts a sync or
 * update once per stay in home. App.initProgress is the current page, shared with
 * HomePageChangeListener and SectionGridFragment, and the SectionManager singleton holds the
 * sections every page draws from.
 */
package com.peldevo.pad.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.HomeActivity;
import com.peldevo.pad.activity.manager.SyncAndUpdateService;
import com.peldevo.pad.adapter.HomePagerAdapter;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.HomeMenuClickListener;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ReaderPopups;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public final class HomeFragment extends ThemedFragment implements OnClickListener // NO_UCD
{
    /**
     * Set in onAttach and cleared in onDetach; package-visible so HomePageChangeListener can pass
     * it when opening the cover page.
     */
    HomeActivity activity;
    SectionManager sectionManager;

    /**
     * Null until onActivityCreated; package-visible because LoadSectionsTask notifies it when
     * groups arrive.
     */
    HomePagerAdapter sectionPagerAdapter;
    private SlidingMenu slidingMenu;
    private HomeFragmentReceiver sectionReceiver;
    
    private View rootView;
    /**
     * The last "more" pop-up shown, kept so a configuration change can dismiss it.
     */
    private Dialog moreDialog;
    
    private ViewPager viewPager;
    private TextView pageIndicator;
    /**
     * The refresh button and progress bar take turns being visible; package-visible so
     * LoadSectionsTask can switch them back.
     */
    ImageView refreshButton;
    ProgressBar progressBar;

    /* first time app launched */
    private boolean firstUse = false;
    /**
     * Kept so that onDestroy() unregisters the receiver from the same manager it was registered on.
     */
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public final void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        // The cast means this fragment can only be hosted by HomeActivity; any other host throws
        // ClassCastException here.
        this.activity = (HomeActivity) activity;

        if (activity != null)
        {
            // Configures the host's sliding menu as soon as the fragment is attached.
            slidingMenu = ((HomeActivity)activity).getSlidingMenu();
            if (slidingMenu != null)
            {
                slidingMenu.setTouchModeAbove(2);
            }
        }
    }

    /**
     * The first-use flag is read before any view exists so that onActivityCreated() can seed the default sections.
     * It stays true until LoadSectionsTask writes false.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        sectionManager = SectionManager.getInstance();
        
        // Defaults to true when the key has never been written, so a fresh install counts as first
        // use.
        firstUse = ConfigPrefs.getConfigBooleanOr("app_first_use", true, activity);
        
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // Registered here and unregistered in onDestroy(), so broadcasts can arrive before the layout is
        // built. The four actions match the four branches in HomeFragmentReceiver.
        sectionReceiver = new HomeFragmentReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.peldevo.pad.home.gridview.section.update");
        intentFilter.addAction("com.peldevo.pad.home.section.sync.finish");
        intentFilter.addAction("com.peldevo.pad.home.section.oauth.invlid");
        intentFilter.addAction("com.peldevo.pad.section.sync.and.update.finish");
        localBroadcastManager.registerReceiver(sectionReceiver, intentFilter);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState)
    {
        // Passing false leaves attaching the view to the container.
        rootView = inflater.inflate(R.layout.home_pad, parent, false);
        rootView.findViewById(R.id.more_tag).setOnClickListener(this);
        rootView.findViewById(R.id.home_favorite).setOnClickListener(this);
        rootView.findViewById(R.id.home_layout).setOnClickListener(this);
        rootView.findViewById(R.id.pad_app_recommend).setOnClickListener(this);
        rootView.findViewById(R.id.home_all_article).setOnClickListener(this);
        rootView.findViewById(R.id.home_more).setOnClickListener(this);
        
        // Looked up once here so showProgress and LoadSectionsTask can toggle them without
        // searching the tree.
        progressBar = (ProgressBar)rootView.findViewById(R.id.home_progress_bar);
        refreshButton = (ImageView)rootView.findViewById(R.id.home_refresh);
        refreshButton.setOnClickListener(this);
        
        pageIndicator = (TextView)rootView.findViewById(R.id.home_page);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        
        return rootView;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // Seeding happens only on the first use with no account; the new list replaces all
        // existing sections, and 6 is only its starting capacity. The hot section is added first,
        // so the groups LoadSectionsTask appends follow it.
        if (firstUse && !AccountUtil.isLoggedIn())
        {
            SectionManager.getInstance().setSections(new ArrayList<SectionGroup>(6));
            Section hotSection = new Section();
            hotSection.setId("100");
            hotSection.setTitle("\u4eca\u65e5\u70ed\u70b9");
            hotSection.setSectionType(SectionType.HOT_SECTION);
            hotSection.setToUpdate(true);
            SectionManager.getInstance().addSection(hotSection);
            // The task's onPostExecute runs on the main thread after this method returns, so
            // sectionPagerAdapter is already set when it notifies it.
            TaskExecutor.execute(new LoadSectionsTask(this), new Void[0]);
        }
        
        // The pager opens on App.initProgress without animation, so coming back to home shows the
        // page last viewed.
        sectionPagerAdapter = new HomePagerAdapter(getChildFragmentManager(), activity);
        viewPager.setAdapter(sectionPagerAdapter);
        viewPager.setCurrentItem(App.initProgress, false);
        // The listener keeps App.initProgress and the page indicator in step with swipes.
        viewPager.setOnPageChangeListener(new HomePageChangeListener(this));
        updatePageIndicator();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        
        // The header views are read on every resume because the login state can change while
        // another screen is open.
        View pagerLayout = rootView;
        LinearLayout logo_layout = (LinearLayout) pagerLayout.findViewById(R.id.logo_name_layout);
        LinearLayout account_layout = (LinearLayout) pagerLayout.findViewById(R.id.screen_name_layout);
        ImageView logoAvatar = (ImageView)pagerLayout.findViewById(R.id.logo_avatar);
        ImageView avatarView = (ImageView) (pagerLayout.findViewById(R.id.account_avatar));
        String screenName = AccountUtil.getScreenName();
        
        pagerLayout.findViewById(R.id.logo_layout).setOnClickListener(this);
        
        String avatarPath = AccountUtil.getAvatarUrl();
        // A non-null screen name shows the account row and hides the logo; otherwise the logo and
        // its avatar are shown instead.
        if (screenName != null)
        {
            logo_layout.setVisibility(View.GONE);
            logoAvatar.setVisibility(View.GONE);
            account_layout.setVisibility(View.VISIBLE);
            TextView tv = (TextView) pagerLayout.findViewById(R.id.account_name);
            tv.setText(screenName);
        }
        else
        {
            logoAvatar.setVisibility(View.VISIBLE);
            logo_layout.setVisibility(View.VISIBLE);
            account_layout.setVisibility(View.GONE);
        }
        // The avatar image is loaded in both branches, with whatever URL AccountUtil returns.
        ImageHelper.displayImage(avatarPath, avatarView);
        if (sectionPagerAdapter != null)
        {
            // Redraws every page so section changes made while paused show up.
            sectionPagerAdapter.notifyDataSetChanged();
        }
        
        // Clears the App entries named CurrentSection and CurrentSectionData each time home is
        // shown again.
        App.getInstance().remove("CurrentSection");
        App.getInstance().remove("CurrentSectionData");
        
        // Only the first resume after App marks a new home entry does this. An auto-refresh
        // setting of 1 always syncs, and 0 syncs only on Wi-Fi; for example, 0 on a mobile
        // connection falls to startUpdate. Only the sync path shows progress.
        if (App.getInstance().isFirstInHome()) 
        {
            // 根据自动刷新设置决定同步更新或仅更新
            if ((NetworkUtil.isWifiConnected() && ConfigPrefs.getSectionAutoRefresh(activity) == 0)
                || (ConfigPrefs.getSectionAutoRefresh(activity) == 1))
            {
                ActivityNavigator.startSyncAndUpdate(activity);
                showProgress();
            }
            else
            {
                ActivityNavigator.startUpdate(activity);
            }
            // Clearing the flag keeps later resumes from starting the service again.
            App.getInstance().clearFirstInHome();
        }
        
        // Shows progress again if a sync is still running, for example after coming back from
        // another screen mid-sync.
        if (SyncAndUpdateService.isSyncing()) 
        {
            showProgress();
        }
    	
        // Id "100" is the hot section seeded in onActivityCreated().
        if (sectionManager.hasHotSectionFirst()) 
        {
            BehaviorCollector.recordSectionAction("100");
        }
    }
 
    /**
     * INVISIBLE keeps the button's space so the header does not shift. LoadSectionsTask and
     * HomeFragmentReceiver switch back. Does nothing before the view is built.
     */
    final void showProgress()
    {
        if (refreshButton != null 
            && progressBar != null)
        {
            refreshButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows the 1-based page over the total; with App.initProgress 2 and 5 pages the text is
     * "3/5". Callers must update App.initProgress first, as HomePageChangeListener does.
     */
    final void updatePageIndicator()
    {
        App.getInstance();
        int pageCount = ScreenLayoutHelper.getPageCount();
        pageIndicator.setText(String.valueOf((App.initProgress + 1) + "/" + pageCount));
    }
    
    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate(); after this no broadcast reaches the receiver.
        localBroadcastManager.unregisterReceiver(sectionReceiver);
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        // From here on, click handlers would receive a null activity.
        activity = null;
    }
    
    /** 网格布局发生改变，刷新所有订阅源 */
    public final void refreshSections()
    {
        // Called on configuration changes; the page count is read again because the number of
        // sections per page can differ.
        sectionPagerAdapter.notifyDataSetChanged();
        updatePageIndicator();
    }
    
    /**
     * 更新板块网格中的其中一个板块
     * 
     * @param itemIndex 在页中的位置
     * @param pageIndex 页的位置
     */
    public final void updateSectionItem(int pageIndex, int itemIndex)
    {
        // Only pages from one before to one after the current position are searched, clamped to
        // the valid range. For example, with currentPosition 0 and 4 pages the range is 0 to 1, so
        // a change on page 3 is ignored here.
        if (sectionPagerAdapter != null 
            && sectionPagerAdapter.pageCount > pageIndex)
        {
            HomePagerAdapter adapter = sectionPagerAdapter;
            // only the current page and its neighbours are kept alive
            int[] range = {adapter.currentPosition - 1, adapter.currentPosition + 1};
            if (range[0] < 0)
            {
                range[0] = 0;
            }
            if (range[1] > adapter.pageCount - 1)
            {
                range[1] = adapter.pageCount - 1;
            }
            if (pageIndex >= range[0] && pageIndex <= range[1])
            {
                for (int i = 0; i < adapter.fragments.size(); i++)
                {
                    SectionGridFragment fragment = (SectionGridFragment) adapter.fragments.get(i);
                    // Fragments are matched by the "index" argument that newInstance stores; the
                    // first match is updated and the search stops.
                    if (fragment.getArguments().getInt("index", 0) == pageIndex)
                    {
                        fragment.updateItem(itemIndex);
                        return;
                    }
                }
            }
        }
    }
    
    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        // Pages are recomputed for the new screen, and an open "more" pop-up is dismissed because
        // its width was half of the old screen width. Any exception from dismiss is swallowed.
        super.onConfigurationChanged(newConfig);
        
        refreshSections();
        
        if (moreDialog != null && moreDialog.isShowing()) 
        {
            try 
            {
                moreDialog.dismiss();
            }
            catch (Exception e) {}
        }
    }

    @Override
    public final void onClick(final View v)
    {
        // Dispatches on view id; every id except logo_layout is wired in onCreateView, and
        // logo_layout is wired in onResume.
        switch (v.getId())
        {
            case R.id.logo_layout:
            {
                // A logged-in user goes to their home page; anyone else goes to registration, with
                // "HomeActivity" passed as the caller.
                if (AccountUtil.isLoggedIn())
                {
                    ActivityNavigator.openPersonalHomePage(activity);
                }
                else
                {
                    // 注册，登陆
                    ActivityNavigator.openRegisterAccount(activity, "HomeActivity");
                }
            }
                break;
            case R.id.more_tag:
                ActivityNavigator.openSubscriptionCenter(activity);
                break;
            case R.id.pad_app_recommend:
                activity.openAppRecommend();
                break;
            case R.id.home_favorite:
                activity.openFavorites();
                break;
            case R.id.home_more:
                Dialog homeMore = null;
                // The pop-up is built fresh on each click, half the fill width wide and as tall as
                // its content, with themed backgrounds and dividers.
                if (activity != null) 
                {
                    int screenWidth = ScreenLayoutHelper.getFillWidth(activity);
                    ScreenLayoutHelper.getWrapSize();
                    
                    int popViewWidth = screenWidth / 2;
                    int popViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    
                    View v_home = LayoutInflater.from(activity).inflate(R.layout.popup_home_pad_more, null);
                    if (v_home != null) 
                    {
                        TaskExecutor.prepareView(v_home);
                        
                        ThemeManager tm = ThemeManager.getInstance();
                        v_home.setBackgroundResource(tm.getThemedResource(R.drawable.bg_home_pad));
                        
                        tm.applyBackground(v_home.findViewById(R.id.offline_download_layout), R.drawable.row_background);
                        tm.applyBackground(v_home.findViewById(R.id.day_night_layout), R.drawable.row_background);
                        tm.applyBackground(v_home.findViewById(R.id.menu_setting_layout), R.drawable.row_background);
                        tm.applyBackground(v_home.findViewById(R.id.menu_section_manage_layout), R.drawable.row_background);
                        
                        tm.applyBackground(v_home.findViewById(R.id.divider_top), R.drawable.sliding_item_line);
                        tm.applyBackground(v_home.findViewById(R.id.divider), R.drawable.sliding_item_line);
                        tm.applyBackground(v_home.findViewById(R.id.divider_bottom), R.drawable.sliding_item_line);
                        
                        // 白天夜间模式
                        TextView dayOrNight = (TextView)v_home.findViewById(R.id.day_night);
                        // The label names the mode the tap switches to, the opposite of the
                        // current one.
                        if (tm.isDayMode()) 
                        {
                            dayOrNight.setText(R.string.night_mode);
                        }
                        else
                        {
                            dayOrNight.setText(R.string.day_mode);
                        }
                        
                        // The same listener handles all four menu rows and is given the dialog it
                        // sits in.
                        homeMore = ReaderPopups.createBottomDialog(activity, v_home, popViewWidth, popViewHeight);
                        HomeMenuClickListener l = new HomeMenuClickListener(activity, tm, homeMore);
                        v_home.findViewById(R.id.offline_download).setOnClickListener(l);
                        v_home.findViewById(R.id.day_night).setOnClickListener(l);
                        v_home.findViewById(R.id.menu_setting).setOnClickListener(l);
                        v_home.findViewById(R.id.menu_section_manage).setOnClickListener(l);
                    }
                    // If inflation returned null, moreDialog becomes null and nothing is shown.
                    moreDialog = homeMore;
                    
                    if (moreDialog != null) 
                    {
                        moreDialog.show();
                    }
                }
                break;
            case R.id.home_all_article:
                // "All articles" opens a newly created hot section as the current section and logs
                // the read before opening the item list.
                Section defaultSection = SectionFactory.createHotSection();
                App.getInstance().setCurrentSection(defaultSection);
                BehaviorCollector.trackReading(defaultSection.getId(), defaultSection.getSectionType().getValue() + "", true);
                ActivityNavigator.openItemList(activity);
                break;
            case R.id.home_refresh:
                // A manual refresh always runs the full sync and update, showing progress first.
                showProgress();
                ActivityNavigator.startSyncAndUpdate(activity);
                break;
            default:
                break;
        }
    }

	@Override
	public final void applyTheme()
	{
		// Re-skins the header images, backgrounds and text colours from the current theme;
		// rootView must already exist.
		super.applyTheme();
		ThemeManager tm = ThemeManager.getInstance();
		tm.applyBackground(rootView.findViewById(R.id.home_refresh), R.drawable.section_refresh);
		tm.applyImage((ImageView)rootView.findViewById(R.id.home_favorite), R.drawable.home_favorite);
		tm.applyImage((ImageView)rootView.findViewById(R.id.home_all_article), R.drawable.home_all_article);
		tm.applyImage((ImageView)rootView.findViewById(R.id.logo_avatar), R.drawable.homepage_default_avatar);
		tm.applyImage((ImageView)rootView.findViewById(R.id.account_avatar), R.drawable.homepage_default_avatar);
		tm.applyImage((ImageView)rootView.findViewById(R.id.more_tag), R.drawable.more_tag);
		tm.applyImage((ImageView)rootView.findViewById(R.id.pad_app_recommend), R.drawable.pad_app_recommend);
        tm.applyImage((ImageView)rootView.findViewById(R.id.home_more), R.drawable.btn_home_more);
		tm.applyBackground(rootView.findViewById(R.id.home_layout), R.drawable.home_background);
		rootView.findViewById(R.id.right_button);
		rootView.findViewById(R.id.logo_avatar);
		rootView.findViewById(R.id.account_avatar);
		tm.applyTextColor((TextView)rootView.findViewById(R.id.home_page), R.color.home_page_text_color);
		
		tm.applyTextColor((TextView)rootView.findViewById(R.id.account_name), R.color.home_screen_name_color);
        tm.applyBackgroundById(getActivity(), R.id.account_avatar_layout, R.drawable.home_avatar_background);

        // Each live grid page redraws its adapter so its cells take the new theme.
        if (sectionPagerAdapter != null) 
        {
            HomePagerAdapter adapter = sectionPagerAdapter;
            for (int i = 0; i < adapter.fragments.size(); i++)
            {
                ((SectionGridFragment) adapter.fragments.get(i)).refreshAdapter();
            }
		}
	}
}
