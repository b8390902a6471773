/*
 * Handles taps in the home screen menu dialog: offline download, day/night toggle, and the
 * settings and section management screens. The dialog is dismissed after any tap, including ids no
 * case matches.
 */
package com.peldevo.pad.util;

import android.app.Dialog;
import android.view.View;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.HomeActivity;

public final class HomeMenuClickListener implements View.OnClickListener {
  private final HomeActivity activity;
  private final ThemeManager themeResources;
  private final Dialog dialog;

  public HomeMenuClickListener(HomeActivity activity, ThemeManager themeResources,
      Dialog dialog) {
    this.activity = activity;
    this.themeResources = themeResources;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    switch (view.getId()) {
    case R.id.offline_download:
      // Without a network connection the download is not started and the Wi-Fi settings hint is
      // shown instead.
      if (NetworkUtil.isNetworkConnected()) {
        activity.startOfflineDownload();
      } else {
        activity.showToast(R.string.wifi_setting);
      }
      break;
    case R.id.day_night:
      // Flips between the two named themes depending on whether the default one is active, then
      // re-applies the theme to the activity.
      if (themeResources.isDefaultTheme()) {
        themeResources.setTheme("night_theme");
      } else {
        themeResources.setTheme("default_theme");
      }
      activity.applyTheme();
      break;
    case R.id.menu_setting:
      ActivityNavigator.openPreferences(activity);
      break;
    case R.id.menu_section_manage:
      ActivityNavigator.openSectionManage(activity);
      break;
    }
    dialog.dismiss();
  }
}
