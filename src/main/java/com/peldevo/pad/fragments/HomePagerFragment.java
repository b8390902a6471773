/*
 * Hosts the two home pages, a cover grid and an article list, in a view pager. A radio group both
 * drives the pager and follows it, and two title buttons open the side menu and the subscription
 * center. The chosen page is stored as "home_mode" in ConfigPrefs and restored in onCreateView. A
 * page change also switches the side menu's touch mode and, on the article page, makes the hot
 * section current. onResume picks the right button's icon from the "has_new_section" flag and may
 * show two one-time tip popups: the account tip after the user has navigated away, and the
 * subscription tip on the second app start. Each tip is recorded as shown before it is displayed,
 * so it is not offered again even when its popup is skipped.
 */
package com.peldevo.pad.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.HomeMobileActivity;
import com.peldevo.pad.adapter.HomeTabsAdapter;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.base.App;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ReaderPopups;
import com.peldevo.pad.util.ThemeManager;

public final class HomePagerFragment extends ThemedFragment implements View.OnClickListener {
	HomeMobileActivity activity;
	XGViewPager pager;
	private HomeTabsAdapter pagerAdapter;
	View rootView;
	private ImageView rightButton;
	/**
	 * Defaults to 1 when no value is stored. Only a value of 2 triggers the subscription tip.
	 */
	int appStartNum = 1;
	boolean accountTipShown = false;
	boolean subscriptionTipShown = false;
	/**
	 * Refreshed on every onResume. applyTheme also reads it, so the themed icon matches the last
	 * value read.
	 */
	boolean hasNewSection;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (HomeMobileActivity) activity;
	}

	/**
	 * Reads the start count and both tip flags once. onResume() checks these cached copies, not the
	 * prefs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appStartNum = ConfigPrefs.getConfigInt("app_start_num", 1, activity);
		accountTipShown = ConfigPrefs.getConfigBooleanOr("tip_home_account", false, activity);
		subscriptionTipShown = ConfigPrefs.getConfigBooleanOr("tip_home_subscription", false, activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_mobile, container, false);

		rightButton = (ImageView) rootView.findViewById(R.id.right_button);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		rootView.findViewById(R.id.left_button).setOnClickListener(this);

		pager = (XGViewPager) rootView.findViewById(R.id.pager);

		RadioGroup modeGroup = (RadioGroup) rootView.findViewById(R.id.home_mode);
		
		pagerAdapter = new HomeTabsAdapter(getFragmentManager());
		pager.setAdapter(pagerAdapter);

		final RadioButton coverButton = (RadioButton)rootView.findViewById(R.id.btn_cover);
		final RadioButton articleButton = (RadioButton)rootView.findViewById(R.id.btn_article);
		// Page 0 is the cover grid, page 1 the article list.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0)  {
					// The side menu's touch mode differs by page: 1 on the cover grid and 0 on the
					// article list.
					activity.getSideMenu().setTouchModeAbove(1);
					coverButton.setChecked(true);
				} else {
			        activity.getSideMenu().setTouchModeAbove(0);
			        articleButton.setChecked(true);
			        // Selecting the article page makes a newly created hot section the current
			        // section.
			        App.getInstance().setCurrentSection(SectionFactory.createHotSection());
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The buttons move the pager, and onPageSelected checks the matching button. A swipe
		// therefore also fires this listener, which saves the mode and records the flag. Checking
		// a button that is already checked is not reported again, so the loop stops there.
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.btn_cover: { 
							ConfigPrefs.putConfigString("home_mode", "grid", activity);
							pager.setCurrentItem(0);
							BehaviorCollector.recordFlag(4);
							break;
						}
						case R.id.btn_article: {
							ConfigPrefs.putConfigString("home_mode", "list", activity);
							pager.setCurrentItem(1);
							BehaviorCollector.recordFlag(3);
							break;
						}
						}
					}
				});

		// Any stored value other than "grid" opens page 1.
		if (ConfigPrefs.getStringWithDefault("home_mode", "grid", activity).equals("grid")) {
			pager.setCurrentItem(0);
		} else {
			pager.setCurrentItem(1);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button: {
			FlurryHelper.logEventParam(getString(R.string.event_home_way), getString(R.string.event_home_click_item), getString(R.string.event_into_slide_click));
			
			activity.getSlideController().toggle();
			break;
		}
		case R.id.right_button: {
			FlurryHelper.logEventParam(getString(R.string.event_home_way), getString(R.string.event_home_click_item), getString(R.string.event_into_center_click));
			
			// onResume() shows the account tip only after this flag is set.
			activity.navigatedAway = true;
			ActivityNavigator.openSubscriptionCenter(activity);
			break;
		}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        // Read from prefs on every resume, so a flag changed on another screen shows as soon as
        // the user returns.
        hasNewSection = ConfigPrefs.getConfigBooleanOr("has_new_section", false, App.getInstance());
		if (hasNewSection && null != rootView) {
        	ThemeManager.getInstance().applyDrawable(rightButton, R.drawable.home_add_new);
        } else {
        	ThemeManager.getInstance().applyDrawable(rightButton, R.drawable.home_add);
        }
		// Example: on the first resume after returning from the subscription center with the side
		// menu closed, the tip is recorded as shown. The popup then appears only if the user is
		// not logged in.
		if (!accountTipShown && activity.navigatedAway == true && !activity.getSlideController().isOpen()) {
			accountTipShown = true;
			ConfigPrefs.putConfigBoolean("tip_home_account", true, activity);
			if (!AccountUtil.isLoggedIn() && activity != null && !activity.isFinishing()) {
				FlurryHelper.logEventResourceParam(R.string.event_tips, R.string.event_tips_item, R.string.event_tips_account);
				
				// Posted so it runs after the pending layout pass. The popup is shown only if the
				// anchor is attached to a window.
				rootView.post(new Runnable() {
					@Override
					public void run() {
						final View view = ((ViewStub) rootView.findViewById(R.id.left_button_tips)).inflate();
						
						final View anchor = rootView.findViewById(R.id.left_button);
						// measure(0, 0) uses unspecified size specs to get the button's natural
						// width. Example: an 80 px wide button gives an x offset of 40, so the
						// popup starts at the button's middle.
						anchor.measure(0, 0);
						PopupWindow popup = ReaderPopups.createTipsPopup(activity, R.drawable.bg_home_login_tips, R.string.tips_home_login, R.string.tips_home_login_desp);
						if (anchor.getWindowToken() != null) {
							popup.showAsDropDown(anchor, anchor.getMeasuredWidth() / 2, 0);
						}

						popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								// Dismissing the popup hides the tip view inflated from the stub.
								view.setVisibility(View.GONE);
							}
						});
					}
				});
				
			}
		}
		
		// appStartNum was cached in onCreate, so the tip fires only on the start stored as 2.
		if (appStartNum == 2 && !subscriptionTipShown) {
			subscriptionTipShown = true;
			ConfigPrefs.putConfigBoolean("tip_home_subscription", true,
					activity);

			rootView.post(new Runnable() {
				@Override
				public void run() {
					if (activity != null && !activity.isFinishing()) {
						FlurryHelper.logEventResourceParam(R.string.event_tips, R.string.event_tips_item, R.string.event_tips_subscription);
						
						final View view = ((ViewStub) rootView.findViewById(R.id.right_button_tips)).inflate();
						
						final View anchor = rootView.findViewById(R.id.right_button);
						PopupWindow popup = ReaderPopups.createTipsPopup(
								activity, R.drawable.bg_home_subscription_tips,
								R.string.tips_subscription,
								R.string.tips_subscription_desp);

						anchor.measure(0, 0);
						View contentView = popup.getContentView();
						contentView.measure(0, 0);

						if (anchor.getWindowToken() != null) {
							// The offset is the anchor width minus the popup width, which lines up
							// the popup's right edge with the button's. Example: a 300 px popup
							// and an 80 px button give -220.
							popup.showAsDropDown(
									anchor,
									-contentView.getMeasuredWidth()
											+ anchor.getMeasuredWidth(), 0);
						}
						popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								view.setVisibility(View.GONE);
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		
		// Uses getView(), so nothing is themed before onCreateView.
		View rootView = getView();
		if (null != rootView) {
			ThemeManager themeManager = ThemeManager.getInstance();
			themeManager.applyDrawable((ImageView) rootView.findViewById(R.id.left_button), R.drawable.home_slide);
	        if (hasNewSection && null != rootView) {
	        	themeManager.applyDrawable(rightButton, R.drawable.home_add_new);
	        } else {
	        	ThemeManager.getInstance().applyDrawable(rightButton, R.drawable.home_add);
	        }
	        themeManager.applyDrawable(rootView.findViewById(R.id.top_banner), R.drawable.top_banner);
			themeManager.applyDrawable(rootView.findViewById(R.id.content_view), R.drawable.home_background);
			
			themeManager.applyDrawable(rootView.findViewById(R.id.home_mode), R.drawable.home_tab_bg);
			themeManager.applyDrawable(rootView.findViewById(R.id.btn_cover), R.drawable.tag_tab_cover_indicator);
			themeManager.applyDrawable(rootView.findViewById(R.id.btn_article), R.drawable.tag_tab_article_indicator);
			
			themeManager.applyDrawable(rootView, R.drawable.home_background);

			// Theming is then passed on to the pager adapter.
			pagerAdapter.applyTheme();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only to the page 1 fragment. Page 0 does not receive them.
		if (pagerAdapter != null && pagerAdapter.getFragment(1) != null) {
			pagerAdapter.getFragment(1).onActivityResult(requestCode, resultCode, data);
		}
	}

	public HomeTabsAdapter getPagerAdapter() {
		return pagerAdapter;
	}
}
