/*
 * Drives the side menu. A header shows either the logged-in user's name and avatar or a set of
 * login buttons, above a list whose rows SlidingMenuAdapter renders from menuTitles and menuIcons.
 * Row taps go through onItemClick by position and header taps through onClick by view id; every
 * path except the app-recommend row logs a FlurryHelper event, then calls into HomeActivity, so
 * the fragment must be attached to a HomeActivity. onResume re-binds the login state and runs
 * App.isAdPiracy(); when it is true, a toast and an alert dialog are shown. applyTheme repaints
 * the header and refreshes the list.
 */
package com.peldevo.pad.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.HomeActivity;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.UninstallClickListener;
import com.peldevo.pad.util.UninstallCancelListener;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

public final class SlidingMenuFragment
		extends ThemedFragment
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener
{
	/**
	 * Refreshed from App.isAdPiracy() on every onResume.
	 */
	private boolean isTampered;

	/**
	 * Set in onAttach and cleared in onDetach; the click handlers, the adapter's getView and
	 * applyTheme all dereference it, so they assume the fragment is attached.
	 */
	HomeActivity homeActivity;
	ThemeManager themeHelper;

	private View accountView;
	private ListView listView;
	private SlidingMenuAdapter menuAdapter;

	/**
	 * The index order is the row order that onItemClick's switch and the adapter's special cases
	 * depend on: 0 home, 1 favorites, 2 settings, 3 offline download, 4 day/night, 5 app
	 * recommend. Reordering this array means changing both.
	 */
	int[] menuTitles = new int[] {
			R.string.slidingmenu_home,
			R.string.slidingmenu_fav,
			R.string.slidingmenu_setting,
			R.string.slidingmenu_offlinedownload,
			R.string.slidingmenu_day_night_switch,
			R.string.app_recommend };

	/**
	 * Matched to menuTitles by index. Entry 4 is never read, because the adapter draws the
	 * day/night row's icon from the current theme.
	 */
	int[] menuIcons = new int[] {
			R.drawable.icon_home_page,
			R.drawable.icon_favorite,
			R.drawable.icon_setting_normal,
			R.drawable.icon_offlinedownload,
			R.drawable.icon_day,
			R.drawable.icon_app_recommend };

	@Override
	public final void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a HomeActivity.
		this.homeActivity = (HomeActivity) activity;
		this.themeHelper = ThemeManager.getInstance();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		accountView = inflater.inflate(R.layout.account_setting, container, false);
		listView = (ListView) accountView.findViewById(R.id.slidingmenu_body);
		// The item listener is set here, but the adapter is attached only in onActivityCreated,
		// once the host activity exists.
		listView.setOnItemClickListener(this);
		return accountView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// A new adapter is created each time the activity is created; it reads menuTitles,
		// menuIcons and themeHelper through this fragment.
		menuAdapter = new SlidingMenuAdapter(this);
		listView.setAdapter(menuAdapter);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Re-binding on every resume picks up a login or logout that happened while the menu was
		// paused, for example after returning from the login screen.
		bindLoginState(accountView);

		// The check runs on every resume, so while it holds, the toast and dialog reappear each
		// time the fragment resumes.
		isTampered = App.getInstance().isAdPiracy();
		if (isTampered)
		{
			// 盗版提示
			HomeActivity activity = homeActivity;
			Toast.makeText(activity,
					"\u5c06\u5f3a\u5236\u7ec8\u6b62\u5f53\u524d\u5e94\u7528\uff0c\u8bf7\u5230\u84dd\u8393\u5b98\u7f51\u4e0b\u8f7d\u6b63\u7248\u5e94\u7528!",
					Toast.LENGTH_LONG).show();
			// The positive button and the cancel path are both given listeners that receive the
			// activity, so leaving the dialog either way goes to those handlers.
			AlertDialog dialog = TaskExecutor.newDialogBuilder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(android.R.string.dialog_alert_title)
					.setMessage("\u8be5\u84dd\u8393\u4e3a\u7b2c\u4e09\u65b9\u6076\u610f\u4fee\u6539\u5e94\u7528\uff0c\u4e3a\u4e86\u60a8\u7684\u6570\u636e\u5b89\u5168\uff0c\u5efa\u8bae\u60a8\u5230\u84dd\u8393\u7f51\u7ad9\u4e0b\u8f7d\u5b98\u65b9\u5e94\u7528\uff0c\u5e76\u5378\u8f7d\u5f53\u524d\u5df2\u5b89\u88c5\u5e94\u7528\uff01")
					.setPositiveButton(R.string.ok, new UninstallClickListener(activity))
					.create();
			dialog.setOnCancelListener(new UninstallCancelListener(activity));
			dialog.show();
		}

	}

	@Override
	public final void onDetach()
	{
		super.onDetach();
		// Drops the activity reference so the fragment no longer points at it after detach.
		this.homeActivity = null;
	}

	/**
	 * Shows exactly one of the two header layouts, based on AccountUtil.isLoggedIn(), and wires
	 * click listeners only on the views of the visible one. Calling it again simply replaces the
	 * same listeners.
	 */
	private void bindLoginState(View accountView)
	{
		if (AccountUtil.isLoggedIn())
		{
			accountView.findViewById(R.id.logged_layout).setVisibility(View.VISIBLE);
			accountView.findViewById(R.id.unlogin_layout).setVisibility(View.GONE);
			accountView.findViewById(R.id.logged_layout).setOnClickListener(this);

			ImageView avatar = (ImageView) accountView.findViewById(R.id.register_head);
			TextView name = (TextView) accountView.findViewById(R.id.account_name);
			name.setText(AccountUtil.getUserName());

			// The placeholder is resolved through the theme so the default avatar matches day or
			// night mode.
			int defaultAvatar = themeHelper.getThemedResId(R.drawable.icon_account_avatar);
			ImageHelper.displayImageOrPlaceholder(AccountUtil.getAvatarUrl(), avatar, defaultAvatar);
		}
		else
		{
			accountView.findViewById(R.id.logged_layout).setVisibility(View.GONE);
			accountView.findViewById(R.id.unlogin_layout).setVisibility(View.VISIBLE);
			accountView.findViewById(R.id.register_by_sina).setOnClickListener(this);
			accountView.findViewById(R.id.register_by_qq).setOnClickListener(this);
			accountView.findViewById(R.id.register_by_tencent).setOnClickListener(this);
			accountView.findViewById(R.id.register_enter_login).setOnClickListener(this);
		}
	}

	@Override
	public final void applyTheme()
	{
		super.applyTheme();

		// The header background is set first and then read back, so the tiling below applies to
		// the drawable of the current theme.
		themeHelper.setBackground(accountView, R.drawable.bg_account_tile);

		Drawable background = accountView.getBackground();
		if (background != null)
		{
			if (background instanceof BitmapDrawable)
			{
				BitmapDrawable bmpDrawable = (BitmapDrawable) background;
				bmpDrawable.mutate(); // make sure that we aren't sharing state anymore
				// Repeating in both directions tiles the bitmap across the header instead of
				// stretching one copy.
				bmpDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
		}

		// Re-binding reloads the avatar with the placeholder of the newly set theme.
		this.bindLoginState(accountView);

		View v;
		v = accountView.findViewById(R.id.register_head_frame);
		themeHelper.setBackground(v, R.drawable.icon_account_avatar_frame);

		TextView t;
		t = (TextView) accountView.findViewById(R.id.account_name);
		themeHelper.setTextColor(t, R.color.slidingmenu_accountname_color);

		t = (TextView) accountView.findViewById(R.id.currentversion);
		themeHelper.setTextColor(t, R.color.slidingmenu_copyright_textcolor);

		t = (TextView) accountView.findViewById(R.id.sliding_title);
		themeHelper.setTextColor(t, R.color.slidingmenu_unlogin_title_color);

		t = (TextView) accountView.findViewById(R.id.sliding_desp);
		themeHelper.setTextColor(t, R.color.slidingmenu_unlogin_desp_color);

		// These images are looked up through the activity rather than accountView, and the login
		// buttons are reskinned even while they are hidden.
		themeHelper.setImageById(homeActivity, R.id.sliding_avatar, R.drawable.icon_sliding_account_avatar);
		themeHelper.setImageById(homeActivity, R.id.register_by_sina, R.drawable.btn_account_sina);
		themeHelper.setImageById(homeActivity, R.id.register_by_qq, R.drawable.btn_account_qq);
		themeHelper.setImageById(homeActivity, R.id.register_by_tencent, R.drawable.btn_account_tencent);
		themeHelper.setImageById(homeActivity, R.id.register_enter_login, R.drawable.btn_account_xg);

		// Redrawing the rows lets row 4 flip its label and icon and gives all rows the new colors;
		// the adapter is null until onActivityCreated.
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		// pos is matched against the menuTitles order, so the cases must follow that array.
		switch (pos)
		{
		case 0:
			openHome();
			break;
		case 1:
			FlurryHelper.logEventResourceParam(R.string.event_sliding_way,
					R.string.event_sliding_click_item,
					R.string.event_sliding_click_fav);
			homeActivity.showFavorites();
			break;
		case 2:
			FlurryHelper.logEventResourceParam(R.string.event_sliding_way,
					R.string.event_sliding_click_item,
					R.string.event_sliding_click_setting);
			ActivityNavigator.openPreferences(homeActivity);
			break;
		case 3:
			FlurryHelper.logEventResourceParam(R.string.event_sliding_way,
					R.string.event_sliding_click_item,
					R.string.event_sliding_click_offlinedownload);

			// Offline download starts only on Wi-Fi; otherwise only a toast is shown.
			if (NetworkUtil.isWifiConnected()) {
				homeActivity.startOfflineDownload();
			} else {
				homeActivity.showToast(R.string.wifi_setting);
			}
			break;
		case 4:
			FlurryHelper.logEventResourceParam(R.string.event_sliding_way,
					R.string.event_sliding_click_item,
					R.string.event_sliding_click_daynight);

			// Switches to the theme the row currently advertises: default becomes night_theme and
			// any other theme becomes default_theme.
			if (themeHelper.isDefaultTheme()) {
				themeHelper.setTheme("night_theme");
			} else {
				themeHelper.setTheme("default_theme");
			}
			// The activity is repainted first and then this fragment, whose applyTheme also
			// refreshes the menu rows.
			homeActivity.applyTheme();
			applyTheme();
			break;
		case 5:
			homeActivity.showAppRecommend();
			// Clearing the flag hides the row-5 badge the next time the adapter binds that row.
			ConfigPrefs.putConfigBoolean("app_recommend_new", false, homeActivity);
			break;
		default:
			break;
		}
	}

	/**
	 * Public, so the home row can be opened from outside as well as from onItemClick case 0, with
	 * the same analytics event.
	 */
	public final void openHome()
	{
		FlurryHelper.logEventResourceParam(R.string.event_sliding_way,
				R.string.event_sliding_click_item,
				R.string.event_sliding_click_home);
		homeActivity.showHome();
	}

	@Override
	public final void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.logged_layout:
			FlurryHelper.logEventResourceParam(R.string.event_sliding_way,
					R.string.event_sliding_click_item,
					R.string.event_sliding_click_avatar);
			ActivityNavigator.openPersonalHomePage(homeActivity);
			break;
		case R.id.register_by_sina:
			FlurryHelper.logEventResourceParam(R.string.event_sliding_way,
					R.string.event_sliding_click_item,
					R.string.event_sliding_click_sina);
			// Turning the button off briefly stops a double tap from starting two logins.
			this.disableClickBriefly(v);
			homeActivity.loginWith(homeActivity, SectionType.SINA);
			break;
		case R.id.register_by_qq:
			FlurryHelper.logEventResourceParam(R.string.event_sliding_way,
					R.string.event_sliding_click_item,
					R.string.event_sliding_click_qq);
			this.disableClickBriefly(v);
			homeActivity.loginWith(homeActivity, SectionType.QQ);
			break;
		case R.id.register_by_tencent:
			FlurryHelper.logEventResourceParam(R.string.event_sliding_way,
					R.string.event_sliding_click_item,
					R.string.event_sliding_click_tencent);
			this.disableClickBriefly(v);
			homeActivity.loginWith(homeActivity, SectionType.TENCENT);
			break;
		case R.id.register_enter_login:
			FlurryHelper.logEventResourceParam(R.string.event_sliding_way,
					R.string.event_sliding_click_item,
					R.string.event_sliding_click_xg);
			this.disableClickBriefly(v);
			ActivityNavigator.openLogin(homeActivity);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns clicks off on v and posts a runnable that turns them back on 2500 ms later, whether or
	 * not the login flow has finished by then.
	 */
	private void disableClickBriefly(final View v)
	{
		v.setClickable(false);
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setClickable(true);
			}
		}, 2500);
	}
}
