/*
 * Checks the background push path end to end. A first start schedules one poll alarm for
 * FetchNewMsgService. Each run of that service then posts one notification from the backend's push
 * list. Tapping a notification opens the push reader for the named article, and Back from it leads
 * home. A second test turns push off in the settings and expects the alarm to be gone. Each test
 * changes the JVM default time zone and puts it back afterwards.
 */
package com.peldevo.pad.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.webkit.WebView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.DetailActivity;
import com.peldevo.pad.activity.HomeActivity;
import com.peldevo.pad.activity.XGPushDetailActivity;
import com.peldevo.pad.push.FetchNewMsgService;
import com.peldevo.pad.util.ConfigPrefs;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Push: the poll alarm runs FetchNewMsgService, which asks push.json and posts a notification. */
@RunWith(PadTestRunner.class)
public class PushTest {

  /**
   * The default zone as it was when the test instance was built, so the zone shift below never
   * leaks into later tests.
   */
  private final TimeZone zone = TimeZone.getDefault();

  @After public void restoreZone() {
    TimeZone.setDefault(zone);
  }

  /** The first start schedules the poll; each new message shows a notification whose tap opens its article. */
  @Test public void newMessageNotificationOpensTheArticle() throws Exception {
    Backend backend = AppRun.backend();
    // messages show from 08:00 to 21:59 only: a zone where it is noon now
    int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
    // Picks a whole-hour GMT offset in -11..+12 that makes local time noon. The +35 and second %24
    // undo Java's negative remainder. At 20:00 UTC, (12-20)%24 = -8, (-8+35)%24 = 3, and 3-11 = -8
    // gives GMT-8, which is 12:00. At 03:00 UTC the result is GMT+9.
    TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", ((12 - hour) % 24 + 35) % 24 - 11)));
    AppRun.home();
    // The home start must have scheduled exactly one alarm whose operation targets the fetch
    // service; its PendingIntent is reused below to run the service by hand.
    List<ScheduledAlarm> poll = BackgroundRun.alarms(FetchNewMsgService.class);
    assertEquals(1, poll.size());
    // installed more than a day ago
    ConfigPrefs.putConfigLong("push_first_time", System.currentTimeMillis() - 2 * 86400000L, AppRun.app());
    // two messages, each naming its own article: the older one's notice still opens its article
    String push = "{\"next_index\": %d, \"title\": \"今日要闻\", \"description\": \"科技前沿\", \"redirect\": "
        + "{\"type\": \"doings\", \"section_id\": \"s1\", \"id\": \"%s\", \"section_type\": 0}}";
    // Two push entries with next_index 1 and 2, pointing at the first and second articles of
    // section s1; the article ids are read from the backend so the redirect names real items.
    backend.store.setData("pushes", "[" + String.format(push, 1, BackgroundRun.article(backend, "s1", 1).getString("id"))
        + "," + String.format(push, 2, BackgroundRun.article(backend, "s1", 2).getString("id")) + "]");
    NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
    // Each service run must add exactly one notification, so the second run proves the service
    // moves past the first message instead of reposting it.
    for (int i = 1; i <= 2; i++) {
      // Copied to an effectively final local because the wait lambda cannot capture the loop
      // variable.
      int count = i;
      BackgroundRun.run(FetchNewMsgService.class, BackgroundRun.intentOf(poll.get(0).operation));
      AppRun.waitUntil("push notification " + i, () -> Shadows.shadowOf(nm).getAllNotifications().size() == count);
    }
    // The notification posted under id 1; the later title check expects it to open the first
    // article.
    Notification n = Shadows.shadowOf(nm).getNotification(1);
    assertEquals("今日要闻", Shadows.shadowOf(n).getContentTitle().toString());
    // Sends the notification's content intent, as a tap would, and takes the activity it starts.
    Activity detail = BackgroundRun.open(BackgroundRun.intentOf(n.contentIntent)).get();
    assertEquals(XGPushDetailActivity.class, detail.getClass());
    // the page's onload script reports back; the empty article then loads its content for the page
    WebView page = BackgroundRun.find(detail.getWindow().getDecorView(), v -> v instanceof WebView);
    // The object the page registered as its JavaScript interface "XG"; it is invoked by reflection
    // because its type is not visible to the test.
    Object xg = Shadows.shadowOf(page).getJavascriptInterface("XG");
    xg.getClass().getMethod("loadFinish").invoke(xg);
    String title = BackgroundRun.article(backend, "s1", 1).getString("title");
    // Passes once the reader's item carries the first article's title, i.e. the tapped notice
    // opened its own article and not the newest one.
    AppRun.waitUntil("the article", () -> title.equals(((DetailActivity) detail).getItem().getArticleTitle()));
    // Back from a push article starts the app (PushDetailLoadTask) and opens the home
    detail.onBackPressed();
    // The next started activity must be the home screen.
    assertTrue(BackgroundRun.open().get() instanceof HomeActivity);
  }

  /** Turning push off in the settings cancels the poll alarm. */
  @Test public void pushOffCancelsThePoll() throws Exception {
    AppRun.backend();
    Activity home = AppRun.home();
    assertEquals(1, BackgroundRun.alarms(FetchNewMsgService.class).size());
    Shadows.shadowOf(home).clickMenuItem(R.id.menu_setting);
    // The settings screen opened from the home menu's setting item.
    PreferenceActivity settings = (PreferenceActivity) BackgroundRun.open().get();
    ((CheckBoxPreference) settings.findPreference("push_mode")).setChecked(false);
    // Lets the preference change listener run before the alarm list is checked.
    AppRun.idle();
    assertTrue(BackgroundRun.alarms(FetchNewMsgService.class).isEmpty());
  }
}
