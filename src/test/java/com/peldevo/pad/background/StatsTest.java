/*
 * Checks reading statistics and crash reports as they reach the backend. Reading records gather in
 * BehaviorCollector and go up base64-encoded in user/staytime.json posts; the helpers at the end
 * decode those posts back into JSON records. Crash reports are written to files by CrashReporter's
 * uncaught-exception handler, and start() later sends them to feedback/errorlogcat.json and
 * deletes them. The static helpers are shared by the tests and may be used elsewhere.
 */
package com.peldevo.pad.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.crash.CrashReporter;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.manager.UpdateService;
import com.peldevo.pad.analytics.BehaviorCollector;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** Reading statistics (BehaviorCollector → staytime.json, Flurry events) and crash reports (CrashReporter → errorlogcat.json). */
@RunWith(PadTestRunner.class)
public class StatsTest {

  /** Reading an article, then leaving the app with a double Back, posts the reading span from UpdateService. */
  @Test public void readingTimeIsPostedWhenTheAppExits() throws Exception {
    Backend backend = AppRun.backend();
    Activity home = AppRun.home();
    // One-element array so the wait lambda can hand the found row back to the test.
    TextView[] row = new TextView[1];
    AppRun.waitUntil("an article row", () -> (row[0] = BackgroundRun.find(home.getWindow().getDecorView(), v -> v.getId() == R.id.article_title)) != null);
    String title = row[0].getText().toString();
    BackgroundRun.tap(home, title);
    // Drives the reader through pause, stop and destroy so its reading span is closed before the
    // app exits.
    BackgroundRun.open().pause().stop().destroy();
    home.onBackPressed();
    // Two Back presses on the home screen leave the app; UpdateService is then run with the intent
    // the app started it with.
    home.onBackPressed();
    BackgroundRun.run(UpdateService.class, BackgroundRun.started(UpdateService.class));
    // Looks up the backend id of the read article by matching its title, since the row only showed
    // the title.
    String id = ((Collection<?>) backend.store.itemsById.values()).stream().map(BackgroundRun::json)
        .filter(a -> title.equals(a.optString("title"))).findFirst().get().optString("id");
    // Type "0" records are the reading records; the wait passes once one names the article read
    // above.
    AppRun.waitUntil("the reading record", () -> behaviours(backend).stream()
        .anyMatch(b -> "0".equals(b.optString("type")) && id.equals(b.optString("articleId"))));
    // the reader screen logged its Flurry event
    assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> "event DetailMobileActivity".equals(l.msg)));
  }

  /** Records wait until there are 30 of them, then go up at once as one batch of 30. */
  @Test public void behaviourRecordsAreSentInBatchesOfThirty() throws Exception {
    Backend backend = AppRun.backend();
    // Loads the stored records first, so the counts below start from what the collector already
    // holds.
    BehaviorCollector.loadRecords();
    // 29 records stay below the batch size, so after idling nothing of this test may have been
    // posted.
    for (int i = 0; i < 29; i++) {
      BehaviorCollector.recordArticleFlag("a" + i, 1);
    }
    AppRun.idle();
    assertEquals(0, mine(backend).size());
    BehaviorCollector.recordArticleFlag("a29", 1);
    // The 30th record triggers the upload; all 30 must then have arrived.
    AppRun.waitUntil("a batch", () -> mine(backend).size() == 30);
    // one post of exactly 30, ending with the 30th record
    JSONObject batch = BackgroundRun.records(backend, "user/staytime.json").stream()
        .filter(p -> p.optString("behaviorlist").length() > 0 && decode(p).toString().contains("\"a29\"")).findFirst().get();
    assertEquals(30, decode(batch).length());
  }

  /** This test's records (articles a0..a29) among those the stand-in received. */
  static List<JSONObject> mine(Backend backend) {
    List<JSONObject> out = new ArrayList<>();
    for (JSONObject b : behaviours(backend)) {
      // Keeps only ids of the form a followed by digits, so records from the app's own reading do
      // not change the counts.
      if (b.optString("articleId").matches("a\\d+")) {
        out.add(b);
      }
    }
    return out;
  }

  /** An uncaught exception is saved to a file, sent at the next start and deleted, so it goes out once. */
  @Test public void crashReportIsWrittenAndSentOnce() throws Exception {
    Backend backend = AppRun.backend();
    // as at the process start (App.onCreate)
    Thread.setDefaultUncaughtExceptionHandler(null);
    CrashReporter.getInstance().init(AppRun.app());
    crash("boom in the reader");
    // The crash must have left exactly one report file before anything is sent.
    assertEquals(1, CrashReporter.listReportFiles(AppRun.app()).length);
    CrashReporter.getInstance().start();
    // start() is done once the report file is deleted; the backend then holds one post with the
    // message and the package name.
    AppRun.waitUntil("the report", () -> CrashReporter.listReportFiles(AppRun.app()).length == 0);
    List<JSONObject> sent = BackgroundRun.records(backend, "feedback/errorlogcat.json");
    assertEquals(1, sent.size());
    assertTrue(sent.get(0).getString("stacktrace").contains("boom in the reader"));
    assertEquals(AppRun.app().getPackageName(), sent.get(0).getString("packagename"));
    // A second crash and start must add exactly one post, so the first report, already deleted, is
    // not sent again.
    crash("second fault");
    CrashReporter.getInstance().start();
    AppRun.waitUntil("the second report", () -> CrashReporter.listReportFiles(AppRun.app()).length == 0);
    sent = BackgroundRun.records(backend, "feedback/errorlogcat.json");
    assertEquals(2, sent.size());
    assertTrue(sent.get(1).getString("stacktrace").contains("second fault"));
  }

  static void crash(String message) throws InterruptedException {
    // The exception is thrown on a separate thread so it reaches the default uncaught handler
    // instead of failing the test.
    Thread t = new Thread(() -> {
      throw new IllegalStateException(message);
    });
    t.start();
    // join waits until the thread, and so the handler that writes the report, has finished.
    t.join();
  }

  static JSONArray decode(JSONObject post) {
    // The MIME decoder is used because it skips line breaks inside base64 text.
    String list = new String(Base64.getMimeDecoder().decode(post.optString("behaviorlist")));
    // Wraps the decoded array as field "a" of an object and reads it back, so the array is parsed
    // through BackgroundRun.json.
    return BackgroundRun.json("{\"a\":" + list + "}").optJSONArray("a");
  }

  /** Every record the stand-in received in staytime.json posts (base64 JSON arrays). */
  static List<JSONObject> behaviours(Backend backend) {
    List<JSONObject> out = new ArrayList<>();
    // Flattens every staytime post into one list of records, in the order the posts were recorded.
    for (JSONObject post : BackgroundRun.records(backend, "user/staytime.json")) {
      JSONArray array = decode(post);
      for (int i = 0; i < array.length(); i++) {
        out.add(array.optJSONObject(i));
      }
    }
    return out;
  }
}
