/*
 * Offline download tests that walk the settings screens through chooseSection and addDailyTime and
 * play the system through BackgroundRun. They read the alarms the app set and create the services
 * and activities it asked for. A download is judged by its finishing text and notification, and
 * the home-menu test also reads an article's picture after Backend.stop(). Alarm tests compare
 * triggers with the current clock, allowing for the time picker's one-minute precision.
 */
package com.peldevo.pad.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.offlinedownload.OfflineDownloadService;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** Offline download: choosing sections, the download and its progress screen, daily alarms, the boot receiver. */
@RunWith(PadTestRunner.class)
public class OfflineTest {

  static final String SECTION = "美食日记";

  /**
   * Runs after every test, failed ones too, so a backend stopped mid-test is up again for the
   * next.
   */
  @After public void backendUp() throws Exception {
    Backend.start();
  }

  /** A section chosen in the settings downloads from the home menu; afterwards it reads without the server. */
  @Test public void downloadFromHomeThenReadOffline() throws Exception {
    Backend backend = AppRun.backend();
    BackgroundRun.network(ConnectivityManager.TYPE_WIFI);
    Activity home = AppRun.home();
    chooseSection(home, SECTION);
    // the system's one instance of the service, bound by the progress screen and started by it
    OfflineDownloadService service = Robolectric.buildService(OfflineDownloadService.class).create().get();
    Shadows.shadowOf(BackgroundRun.app()).setComponentNameAndServiceForBindService(
        new ComponentName(AppRun.app(), OfflineDownloadService.class), service.onBind(null));
    Shadows.shadowOf(home).clickMenuItem(R.id.menu_picture_download);
    // The progress screen the menu item started.
    Activity detail = BackgroundRun.open().get();
    // The start request the progress screen made goes to that same bound instance.
    service.onStartCommand(BackgroundRun.started(OfflineDownloadService.class), 0, 1);
    AppRun.waitForText(detail, "离线下载结束，成功更新了 1 个频道");
    assertTrue(AppRun.texts(detail).contains(SECTION));
    NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
    assertNotNull(Shadows.shadowOf(nm).getNotification(R.drawable.offlinedown_bg));
    // the third article: its picture is not the section's cover, so only the download fetched it
    String title = BackgroundRun.article(backend, "s7", 2).getString("title");
    Backend.stop();
    // With the server stopped, the list and its picture can only come from what the download
    // stored.
    BackgroundRun.tap(home, SECTION);
    Activity list = BackgroundRun.open().get();
    ImageView picture = BackgroundRun.row(list, title).findViewById(R.id.article_image);
    AppRun.waitUntil("the article's picture", () -> picture.getDrawable() != null);
  }

  /** A daily time set in the settings becomes an alarm; the boot broadcast sets it again; it downloads on Wi-Fi. */
  @Test public void dailyAlarmSurvivesRebootAndDownloads() throws Exception {
    AppRun.backend();
    BackgroundRun.network(ConnectivityManager.TYPE_WIFI);
    Activity home = AppRun.home();
    chooseSection(home, SECTION);
    // Three hours ahead, so the time hasn't passed today; near midnight the hour wraps, e.g. 22:10
    // gives 01:10, still a valid daily time.
    Calendar at = Calendar.getInstance();
    at.add(Calendar.HOUR_OF_DAY, 3);
    addDailyTime(home, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    ScheduledAlarm alarm = BackgroundRun.alarms(OfflineDownloadService.class).get(0);
    ((AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation); // a reboot drops it
    AppRun.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    AppRun.idle();
    ScheduledAlarm again = BackgroundRun.alarms(OfflineDownloadService.class).get(0);
    // Allows 5 seconds, since the trigger is computed again from the clock when the boot broadcast
    // arrives.
    assertEquals(alarm.triggerAtTime, again.triggerAtTime, 5000);
    // The pending intent's saved intent is what the system would deliver when the alarm fires;
    // Wi-Fi was set at the start.
    OfflineDownloadService service = BackgroundRun.run(OfflineDownloadService.class, BackgroundRun.intentOf(again.operation));
    AppRun.waitUntil("the download to end", () -> Shadows.shadowOf(service).isStoppedBySelf());
    NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
    assertNotNull(Shadows.shadowOf(nm).getNotification(R.drawable.offlinedown_bg));
  }

  /** Each chosen time fires daily at that time: later today, or tomorrow when it has passed. */
  @Test public void alarmTimesFollowTheChosenTime() throws Exception {
    AppRun.backend();
    Activity home = AppRun.home();
    Calendar later = Calendar.getInstance();
    later.add(Calendar.MINUTE, 90);
    Calendar earlier = Calendar.getInstance();
    earlier.add(Calendar.MINUTE, -90);
    // Ninety minutes ahead falls later today; ninety minutes back has passed, so its next firing
    // is tomorrow, about 24 h − 90 min = 81000 s ahead.
    PreferenceActivity times = addDailyTime(home, later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
    addTime(times, earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));
    List<ScheduledAlarm> alarms = BackgroundRun.alarms(OfflineDownloadService.class);
    assertEquals(2, alarms.size());
    for (ScheduledAlarm a : alarms) {
      assertEquals(AlarmManager.RTC_WAKEUP, a.type);
      assertEquals(24 * 3600 * 1000L, a.interval);
    }
    long now = System.currentTimeMillis();
    // Sorted, so triggers[0] is the later-today alarm and triggers[1] tomorrow's.
    long[] triggers = alarms.stream().mapToLong(a -> a.triggerAtTime).sorted().toArray();
    // times are chosen to the minute, so a trigger may come up to a minute before now + 90 min
    assertEquals(90 * 60, (triggers[0] - now) / 1000, 120);
    assertEquals(24 * 3600 - 90 * 60, (triggers[1] - now) / 1000, 120);
    // off cancels both, the time added since the screen last paused too; on sets both again
    click(times, times.findPreference("wifi_network_download_time_setting"));
    assertTrue(BackgroundRun.alarms(OfflineDownloadService.class).isEmpty());
    click(times, times.findPreference("wifi_network_download_time_setting"));
    assertEquals(2, BackgroundRun.alarms(OfflineDownloadService.class).size());
  }

  /** A timed download on mobile data ends at once without downloading; on Wi-Fi it runs. */
  @Test public void timedDownloadSkipsMobileData() throws Exception {
    AppRun.backend();
    BackgroundRun.network(ConnectivityManager.TYPE_MOBILE);
    Intent alarm = new Intent(AppRun.app(), OfflineDownloadService.class);
    // The intent names only the service, and the network was set to mobile data just before.
    OfflineDownloadService service = BackgroundRun.run(OfflineDownloadService.class, alarm);
    assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    assertFalse(OfflineDownloadService.running);
    BackgroundRun.network(ConnectivityManager.TYPE_WIFI);
    OfflineDownloadService onWifi = BackgroundRun.run(OfflineDownloadService.class, alarm);
    // Checked right after the start, before the download has ended and stopped the service.
    assertTrue(OfflineDownloadService.running);
    AppRun.waitUntil("the download to end", () -> Shadows.shadowOf(onWifi).isStoppedBySelf());
  }

  /** Settings → offline download → select-all off, then the section's checkbox. */
  static void chooseSection(Activity home, String title) throws Exception {
    Shadows.shadowOf(home).clickMenuItem(R.id.menu_setting);
    PreferenceActivity settings = (PreferenceActivity) BackgroundRun.open().get();
    click(settings, settings.findPreference("download_manager"));
    PreferenceActivity offline = (PreferenceActivity) BackgroundRun.open().get();
    CheckBoxPreference all = (CheckBoxPreference) offline.findPreference("select_all");
    // Clicking select-all on when it's off and then once more always leaves it off, so only the
    // section clicked below ends up chosen.
    if (!all.isChecked()) {
      click(offline, all);
    }
    click(offline, all);
    PreferenceGroup sections = (PreferenceGroup) offline.findPreference("offline_download_manager_category");
    for (int i = 0; i < sections.getPreferenceCount(); i++) {
      // Every row whose title equals the text is clicked.
      if (title.equals(String.valueOf(sections.getPreference(i).getTitle()))) {
        click(offline, sections.getPreference(i));
      }
    }
    // Leaves both screens so the home screen is in front again for the next menu click.
    offline.onBackPressed();
    settings.finish();
  }

  /** Settings → offline download → timed download: turns it on and adds a daily time; returns that screen. */
  static PreferenceActivity addDailyTime(Activity home, int hour, int minute) throws Exception {
    Shadows.shadowOf(home).clickMenuItem(R.id.menu_setting);
    PreferenceActivity settings = (PreferenceActivity) BackgroundRun.open().get();
    click(settings, settings.findPreference("download_manager"));
    PreferenceActivity offline = (PreferenceActivity) BackgroundRun.open().get();
    click(offline, offline.findPreference("wifi_network_download_timemanager"));
    ActivityController<? extends Activity> controller = BackgroundRun.open();
    PreferenceActivity times = (PreferenceActivity) controller.get();
    // Turns timed download on before a time is added.
    click(times, times.findPreference("wifi_network_download_time_setting"));
    addTime(times, hour, minute);
    controller.pause().resume(); // the screen keeps its list of times on pause
    return times;
  }

  /** The "add" row: picks the time in the dialog's time picker and confirms. */
  static void addTime(PreferenceActivity times, int hour, int minute) {
    click(times, times.findPreference("add_offlinedownload_time"));
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    // The time picker is found by its type among the dialog's visible views.
    TimePicker picker = BackgroundRun.find(dialog.getWindow().getDecorView(), v -> v instanceof TimePicker);
    picker.setCurrentHour(hour);
    picker.setCurrentMinute(minute);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.idle();
  }

  /** Taps a preference's row in the screen's list. */
  static void click(PreferenceActivity a, Preference p) {
    // Idles first so the list reflects earlier preference changes. The row is matched by identity
    // with the preference, built with getView and clicked at its real position and id. An
    // AssertionError ends the test when the preference isn't in the screen's list.
    AppRun.idle();
    ListView lv = a.getListView();
    ListAdapter adapter = lv.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      if (adapter.getItem(i) == p) {
        lv.performItemClick(adapter.getView(i, null, lv), i, adapter.getItemId(i));
        AppRun.idle();
        return;
      }
    }
    throw new AssertionError("no row for " + p.getKey());
  }
}
