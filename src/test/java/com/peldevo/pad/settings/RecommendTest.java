/*
 * Opens the recommended apps from the home's side menu and checks three things. The first is the
 * list and the download button, which wraps the app's package URL in a chooser. The second is the
 * app_recommend_new flag, which a fetch at the home's start sets and opening the list clears. The
 * third is that replacing the backend's "apps" data with version 3 sets the flag again at the next
 * start and shows the new entry.
 */
package com.peldevo.pad.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.fragments.AppRecommendActivity;
import com.peldevo.pad.util.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** The recommended apps from the home's side menu: the list, its cache and its "new" badge, the download. */
@RunWith(PadTestRunner.class)
public class RecommendTest {

  /**
   * Row 5 of the side menu is the recommended apps. Item clicks pass a null view, and the position
   * doubles as the id.
   */
  static Activity apps(Activity home) throws Exception {
    ListView menu = AppRun.view(home, R.id.slidingmenu_body);
    menu.performItemClick(null, 5, 5);
    Activity apps = AppRun.follow();
    assertTrue(apps instanceof AppRecommendActivity);
    return apps;
  }

  @Test public void appsListAndDownloadChooser() throws Exception {
    AppRun.backend();
    Activity apps = apps(AppRun.home());
    AppRun.waitForText(apps, "晨读日历");
    AppRun.waitForText(apps, "每天一句好文摘");
    // The download does not fetch anything itself. It starts a chooser titled with the app's name,
    // and the chooser wraps an intent whose data is the package URL.
    AppRun.view(apps, R.id.btn_download).performClick();
    Intent chooser = Shadows.shadowOf(apps).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("下载应用:晨读日历", chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent download = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("http://newsapp.example/apps/calendar.apk", download.getDataString());
  }

  @Test public void aNewListVersionIsFetchedAtStartAndBadged() throws Exception {
    Backend backend = AppRun.backend();
    Activity home = AppRun.home();
    // The first fetch at the home's start sets the flag, and opening the list must clear it again.
    AppRun.waitUntil("the list's first fetch", () -> ConfigPrefs.getConfigFlag("app_recommend_new", home));
    Activity apps = apps(home);
    AppRun.waitForText(apps, "记账小本");
    assertFalse(ConfigPrefs.getConfigFlag("app_recommend_new", home));
    // Replaces the whole list with version 3 and a single entry. The next start of the home must
    // fetch it, set the flag and show the new entry.
    backend.store.setData("apps", "{\"version\": \"3\", \"list\": [{\"id\": \"a3\", \"title\": \"天气小报\", \"description\": \"明天带伞吗\","
        + " \"icon\": \"http://static.reader.example/img/app_a3.png\", \"image\": \"\", \"url\": \"http://newsapp.example/apps/weather.apk\"}]}");
    Activity again = AppRun.home();
    AppRun.waitUntil("the new list's fetch", () -> ConfigPrefs.getConfigFlag("app_recommend_new", again));
    AppRun.waitForText(apps(again), "天气小报");
  }
}
