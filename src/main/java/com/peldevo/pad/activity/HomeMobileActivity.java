package com.peldevo.pad.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.peldevo.pad.R;
import com.peldevo.pad.fragments.HomeGridFragment;
import com.peldevo.pad.fragments.HomePagerFragment;
import com.peldevo.pad.fragments.SlidingMenuFragment;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.NetworkUtil;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

/**
 * 手机首页：HomePagerFragment（封面网格和文章列表两页），左侧是 SlidingMenuFragment 侧边菜单。
 */
public final class HomeMobileActivity extends HomeActivity {
	/** Set when the user left the home for another screen; HomePagerFragment then shows its tip. */
	public boolean navigatedAway;
	/** Set when an article of the home list was opened. */
	public boolean itemClicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setBehindOffset((int) (60 * getResources().getDisplayMetrics().density));
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.attachToActivity(this, 1);
		slidingMenu.setMenu(R.layout.slidingmenumain);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.slidingmenumain, new SlidingMenuFragment()).commit();
		}
	}

	@Override
	Fragment createContentFragment() {
		return new HomePagerFragment();
	}

	public SlidingMenu getSideMenu() {
		return slidingMenu;
	}

	public SlidingMenu getSlideController() {
		return slidingMenu;
	}

	public void showMessage(int textId) {
		showToast(textId);
	}

	public void showGroupOptions(Section section) {
		showGroupMenu(section);
	}

	public void showFixedSectionOptions(Section section) {
		showFixedSectionMenu(section);
	}

	public void showSectionOptions(Section section) {
		showSectionMenu(section);
	}

	/** Drag mode: the cover grid shows delete badges and cells can be dragged. */
	@Override
	void moveSection(Section section) {
		app.setHomeEdit(true);
		refreshSections();
	}

	public void exitDragMode() {
		app.setHomeEdit(false);
		refreshSections();
	}

	@Override
	void refreshSections() {
		HomeGridFragment grid = getGridFragment();
		if (grid != null) {
			grid.refreshGridAdapter();
		}
	}

	private HomeGridFragment getGridFragment() {
		Fragment content = getContentFragment();
		if (content instanceof HomePagerFragment && ((HomePagerFragment) content).getPagerAdapter() != null) {
			return (HomeGridFragment) ((HomePagerFragment) content).getPagerAdapter().getFragment(0);
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		if (app.isHomeEdit()) {
			exitDragMode();
		} else {
			super.onBackPressed();
		}
	}

	/** The menu key menu of the tab shown, saved as "grid" or "list" by HomePagerFragment. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate("grid".equals(ConfigPrefs.getStringWithDefault("home_mode", "grid", this))
				? R.menu.menu_home_grid : R.menu.menu_home_list, menu);
		menu.findItem(R.id.menu_night_mode).setTitle(themeHelper.isDayMode() ? R.string.night_mode : R.string.day_mode);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			ActivityNavigator.startSyncAndUpdate(this);
			return true;
		case R.id.menu_picture_download:
			if (NetworkUtil.isWifiConnected()) {
				startOfflineDownload();
			} else {
				showToast(R.string.wifi_setting);
			}
			return true;
		case R.id.menu_night_mode:
			themeHelper.setTheme(themeHelper.isDefaultTheme() ? "night_theme" : "default_theme");
			applyTheme();
			return true;
		case R.id.menu_section_manage:
			ActivityNavigator.openSectionManage(this);
			return true;
		case R.id.menu_setting:
			ActivityNavigator.openPreferences(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
