/*
 * Drives the settings screens reached from the home's side menu, or from the pad home's more menu,
 * and checks what each choice changes elsewhere. The static helpers find a preference row by the
 * start of its text, then click it, read it or pick an entry in its list dialog, and the other
 * settings tests reuse them. Each helper idles the main looper after a click, so the dialogs,
 * activities and summaries it causes are in place before the next step.
 */
package com.peldevo.pad.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.AboutUsActivity;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.setting.AdvancedSettingActivity;
import com.peldevo.setting.XgPadPreferenceActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens from the home's side menu, and what each choice changes. */
@RunWith(PadTestRunner.class)
public class SettingsTest {

  /**
   * Every test here needs the backend answering before the home starts.
   */
  @Before public void up() throws Exception {
    AppRun.backend();
  }

  /** Opens the settings from the phone home's side menu. */
  static Activity settings() throws Exception {
    return settings(AppRun.home());
  }

  static Activity settings(Activity home) throws Exception {
    ListView menu = AppRun.view(home, R.id.slidingmenu_body);
    // Row 2 of the side menu is the settings. The screen it starts is returned through
    // AppRun.follow.
    menu.performItemClick(null, 2, 2);
    return AppRun.follow();
  }

  /** The position of the preference row whose title starts with the text. */
  static int position(Activity settings, String title) {
    // The match is made on String.valueOf of each adapter item, which for a preference row reads
    // as its title followed by its summary, hence startsWith. A missing row throws AssertionError,
    // which callers may catch to check for absence.
    ListView list = settings.findViewById(android.R.id.list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (String.valueOf(list.getAdapter().getItem(i)).startsWith(title)) {
        return i;
      }
    }
    throw new AssertionError("no preference " + title);
  }

  /** Clicks the preference row whose title starts with the text. */
  static void click(Activity settings, String title) {
    int i = position(settings, title);
    ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, i, i);
    // Idling lets the dialog, activity or summary update caused by the click happen before the
    // caller looks.
    AppRun.idle();
  }

  /** The title and summary of the preference row whose title starts with the text. */
  static String row(Activity settings, String title) {
    return String.valueOf(((ListView) settings.findViewById(android.R.id.list)).getAdapter().getItem(position(settings, title)));
  }

  /** Picks an entry of the list preference's dialog. */
  static void choose(Activity settings, String title, int entry) {
    click(settings, title);
    // The list preference shows its entries in the latest AlertDialog, and the entry index counts
    // from 0.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getListView().performItemClick(null, entry, entry);
    AppRun.idle();
  }

  @Test public void settingsAndAboutFromTheHome() throws Exception {
    Activity settings = settings();
    assertTrue(settings instanceof XgPadPreferenceActivity);
    click(settings, "关于");
    Activity about = AppRun.follow();
    assertTrue(about instanceof AboutUsActivity);
    AppRun.waitForText(about, "关于");
    AppRun.waitForText(about, "版本：3.0");
    AppRun.waitForText(about, "版权所有");
  }

  @Config(qualifiers = "xlarge-land")
  @Test public void padHomeMenuOpensThePadSettings() throws Exception {
    // On the xlarge-land pad layout, settings open from the home_more button's dialog instead of
    // the side menu.
    Activity home = AppRun.home();
    AppRun.view(home, R.id.home_more).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.menu_setting).performClick();
    Activity settings = AppRun.follow();
    assertTrue(settings instanceof XgPadPreferenceActivity);
    assertTrue(row(settings, "检查更新").length() > 0);
    // A found row would throw IllegalStateException, which the catch below does not take, so the
    // test fails. A missing row throws AssertionError, which the catch takes, so the test passes.
    try {
      row(settings, "首页模式");
      throw new IllegalStateException("the pad home has one mode, so its settings don't offer any");
    } catch (AssertionError expected) {
      // no such row
    }
  }

  @Test public void clearCacheEmptiesTheImageCache() throws Exception {
    Activity home = AppRun.home();
    // Writes 4096 zero bytes into the image directory before the settings open, so the size
    // summary must show a nonzero KB figure.
    Files.write(Paths.get(AppStorage.getImage2Dir(home), "cached"), new byte[4096]);
    Activity settings = settings(home);
    AppRun.waitUntil("the cache size", () -> row(settings, "清除图片缓存").matches(".*：[1-9][0-9.]*KB"));
    click(settings, "清除图片缓存");
    // The positive button confirms the clear, after which the summary reads 0.00KB and a toast
    // confirms it.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.waitUntil("the cleared cache", () -> row(settings, "清除图片缓存").endsWith("当前缓存大小为：0.00KB"));
    assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
  }

  @Test public void shareEntryOffersTheChannels() throws Exception {
    Activity settings = settings();
    click(settings, "推荐给好友");
    Dialog share = ShadowDialog.getLatestDialog();
    assertTrue(share.isShowing());
    // The share dialog shows the WeChat channel and hides the section score layout, and cancel
    // must dismiss it.
    assertEquals(View.VISIBLE, share.findViewById(R.id.share_to_weixin).getVisibility());
    assertEquals(View.GONE, share.findViewById(R.id.section_score_layout).getVisibility());
    share.findViewById(R.id.cancel_layout).performClick();
    assertFalse(share.isShowing());
  }

  @Test public void pushSwitchSchedulesAndCancelsThePoll() throws Exception {
    Activity settings = settings();
    AlarmManager alarms = (AlarmManager) settings.getSystemService(Activity.ALARM_SERVICE);
    // on by default, as the first start schedules it
    assertEquals(1, Shadows.shadowOf(alarms).getScheduledAlarms().size());
    click(settings, "推送通知");
    // Each click on the push row flips the switch. Off removes the one scheduled alarm and on
    // schedules it again, so the count goes 1, 0, 1.
    assertEquals(0, Shadows.shadowOf(alarms).getScheduledAlarms().size());
    click(settings, "推送通知");
    assertEquals(1, Shadows.shadowOf(alarms).getScheduledAlarms().size());
  }

  @Test public void homeModeListOpensTheArticlePage() throws Exception {
    Activity settings = settings();
    // Entry 1 of the home mode must open the home on pager page 1 once the settings are left.
    choose(settings, "首页模式", 1);
    settings.onBackPressed();
    Activity home = AppRun.follow();
    assertEquals(1, ((ViewPager) AppRun.view(home, R.id.pager)).getCurrentItem());
  }

  @Test public void fontChoiceTellsTheHome() throws Exception {
    Activity settings = settings();
    // Entry 1 of the body font makes the summary show "自定义". Going back then starts an activity
    // with isFontChanged set.
    choose(settings, "正文字体", 1);
    AppRun.waitForText(settings, "自定义");
    settings.onBackPressed();
    assertTrue(Shadows.shadowOf(settings).getNextStartedActivity().getBooleanExtra("isFontChanged", false));
  }

  @Test public void lockScreenTurnsTheScreens() throws Exception {
    Activity settings = settings();
    click(settings, "高级设置");
    Activity advanced = AppRun.follow();
    assertTrue(advanced instanceof AdvancedSettingActivity);
    // Entry 2 of the screen option locks to portrait. It applies to the advanced screen at once
    // and to a home started afterwards.
    choose(advanced, "屏幕切换", 2);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, advanced.getRequestedOrientation());
    AppRun.waitForText(advanced, "锁定竖屏");
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, AppRun.home().getRequestedOrientation());
  }

  @Test public void noAutoRefreshLeavesTheHomeToTheUpdateService() throws Exception {
    Activity settings = settings();
    click(settings, "更新设置");
    Activity sync = AppRun.follow();
    // Entry 2 of the section auto update reads "不自动更新" in its summary.
    choose(sync, "栏目自动更新", 2);
    assertTrue(row(sync, "栏目自动更新").endsWith("不自动更新"));
    // getNextStartedService removes each service start it returns, so the empty loop drains those
    // already made and only the home's starts are counted below.
    while (Shadows.shadowOf(settings.getApplication()).getNextStartedService() != null) {
      // drops the services the first start asked for
    }
    AppRun.home();
    List<Integer> modes = new ArrayList<>();
    for (Intent i; (i = Shadows.shadowOf(settings.getApplication()).getNextStartedService()) != null; ) {
      modes.add(i.getIntExtra("UpdateMode", 0));
    }
    // With no auto refresh, the home's start asks the update service for mode 2 and never for mode
    // 1.
    assertTrue(modes.toString(), modes.contains(2) && !modes.contains(1));
  }

  @Test public void pageDirectionTurnsTheReaderVertical() throws Exception {
    Activity settings = settings();
    // Vertical paging, with the home on its article page, so the home's list can open an article
    // directly.
    choose(settings, "翻页方向", 1);
    choose(settings, "首页模式", 1);
    settings.onBackPressed();
    Activity home = AppRun.follow();
    ListView articles = AppRun.view(home, R.id.item_list).findViewById(android.R.id.list);
    // The list fills asynchronously. More than two rows are waited for before the second row is
    // opened.
    AppRun.waitUntil("the articles", () -> articles.getAdapter() != null && articles.getAdapter().getCount() > 2);
    articles.performItemClick(null, 1, 1);
    Activity reader = AppRun.follow();
    // The vertical reader uses the detail_page view and has no paged_view.
    assertTrue(reader.findViewById(R.id.detail_page) != null && reader.findViewById(R.id.paged_view) == null);
  }
}
