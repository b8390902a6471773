/*
 * Checks the start of the app. The phone's cover page leads to the phone home and the tablet
 * configuration to the pad home, each showing the backend's recommended sections. The cover's flip
 * button goes home at once, while a fling does so only once the app is ready and only if it is
 * long enough. Offline, or with nothing recommended, the home falls back to its default sections.
 * Each test starts the backend first; some edit its sections before the home loads them.
 */
package com.peldevo.pad.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.CoverPageActivity;
import com.peldevo.pad.activity.HomeMobileActivity;
import com.peldevo.pad.activity.HomePadActivity;
import com.peldevo.pad.activity.manager.SyncAndUpdateService;
import com.peldevo.pad.base.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The start: the cover page leads to the home, which shows the backend's recommended sections. */
@RunWith(PadTestRunner.class)
public class StartTest {

  @Test public void phoneStartReachesTheHomeWithTheBackendsSections() throws Exception {
    AppRun.backend();
    Activity home = AppRun.home();
    assertTrue(home instanceof HomeMobileActivity);
    // Both names come from the backend's recommended sections, so the home has loaded them.
    AppRun.waitForText(home, "科技前沿");
    AppRun.waitForText(home, "美食日记");
    assertNotNull("the side menu button's icon", ((ImageView) AppRun.view(home, R.id.left_button)).getDrawable());
  }

  /**
   * The xlarge-land qualifier makes the app open the pad home instead of the phone home.
   */
  @Config(qualifiers = "xlarge-land")
  @Test public void tabletStartReachesThePadHomeWithTheBackendsSections() throws Exception {
    Backend backend = AppRun.backend();
    // all eight catalogue sections: with the hot section and the "add" tile, two pages of eight
    for (String id : new String[] {"s2", "s4", "s6", "s8"}) {
      // Every section is marked before the home starts, because the home reads the catalogue when
      // it loads.
      backend.store.edit(id, "recommend", true);
    }
    Activity home = AppRun.home();
    assertTrue(home.getClass().getName(), home instanceof HomePadActivity);
    AppRun.waitForText(home, "市场观察");
    // Eight sections plus the hot section and the add tile make ten tiles; at eight per page that
    // is two pages, and the first is shown.
    assertEquals("1/2", ((TextView) AppRun.view(home, R.id.home_page)).getText().toString());
    for (int id : new int[] {R.id.home_favorite, R.id.home_all_article, R.id.more_tag, R.id.pad_app_recommend}) {
      assertNotNull("a header button's icon", ((ImageView) AppRun.view(home, id)).getDrawable());
    }
    // the home's update brings each section's cover: the service takes every start the home asked for, in order
    SyncAndUpdateService update = Robolectric.buildService(SyncAndUpdateService.class).create().get();
    // Each call removes one recorded start; starts of other services are dropped.
    for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
      if (started.getComponent().getClassName().equals(SyncAndUpdateService.class.getName())) {
        // Each start gets flags 0 and start id 1.
        update.onStartCommand(started, 0, 1);
      }
    }
    View pager = AppRun.view(home, R.id.pager);
    AppRun.waitUntil("nine tiles with their title and cover", () -> shownTiles(pager) == 9);
  }

  /** The section tiles under a view whose title has room for its line and whose cover is a picture. */
  private static int shownTiles(View v) {
    // Only a tile root counts: its title must be visible and at least one line tall, and its cover
    // must be a BitmapDrawable, so other drawables do not count.
    if (v.getId() == R.id.section_item_framelayout) {
      TextView title = v.findViewById(R.id.section_title);
      boolean shown = title.getVisibility() == View.VISIBLE && title.getHeight() >= title.getLineHeight()
          && ((ImageView) v.findViewById(R.id.section_image)).getDrawable() instanceof BitmapDrawable;
      return shown ? 1 : 0;
    }
    int n = 0;
    // Any other view sums the tiles under its children; a leaf that is not a tile gives 0.
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      n += shownTiles(((ViewGroup) v).getChildAt(i));
    }
    return n;
  }

  @Test public void theFlipButtonGoesHomeAtOnce() throws Exception {
    AppRun.backend();
    Activity cover = AppRun.launch();
    // The flip does not wait for the app to be ready: home's intent is already recorded right
    // after the click.
    AppRun.view(cover, R.id.cover_flip).performClick();
    Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(HomeMobileActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test public void aLeftFlingGoesHomeOnceTheAppIsReady() throws Exception {
    AppRun.backend();
    Activity cover = AppRun.launch();
    // without advancing the looper's clock, so that the cover's own 3 s timer can't fire
    AppRun.waitUntil("init", () -> {
      // idle runs only what is due now, so initialisation can finish without moving the clock to
      // the cover timer.
      Shadows.shadowOf(Looper.getMainLooper()).idle();
      return App.getInstance().isInitComplete();
    });
    // From 110 to 100 is only 10 px, so nothing starts; the next fling, from 300 to 10, covers 290
    // px.
    fling(cover, 100);
    assertNull("a 10 px fling is not enough", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    fling(cover, 10);
    Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(HomeMobileActivity.class.getName(), next.getComponent().getClassName());
  }

  private static void fling(Activity a, float endX) {
    long t = SystemClock.uptimeMillis();
    // An end of 100 starts at 110; any other end starts at 300.
    float startX = endX == 100 ? 110 : 300;
    // Down, one move halfway, then up, 10 ms apart at a fixed height of 200; no other fields are
    // set.
    a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, startX, 200, 0));
    a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (startX + endX) / 2, 200, 0));
    a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, endX, 200, 0));
  }

  @Test public void offlineTheHomeComesUpWithTheDefaultSectionsAndTheCodesMessage() throws Exception {
    AppRun.backend();
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // The active network is a disconnected Wi-Fi network, so the app sees no connection.
    Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    Activity home = AppRun.home();
    // Offline, the home still shows a default section, and then a toast about the weak network.
    AppRun.waitForText(home, "每日资讯精选");
    AppRun.waitUntil("the toast", () -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test public void anEmptyCatalogueLeavesTheDefaultSections() throws Exception {
    Backend backend = AppRun.backend();
    // With no section recommended, the home falls back to its default sections.
    for (String id : backend.store.sections.keySet()) {
      backend.store.edit(id, "recommend", false);
    }
    Activity home = AppRun.home();
    AppRun.waitForText(home, "每日资讯精选");
    assertNotNull(home);
  }
}
