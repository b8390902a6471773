/*
 * Background sync tests in which BackgroundRun plays the system. A menu refresh requests a
 * SyncAndUpdateService start that the test delivers by hand, then the section row's badge is
 * checked. An update mode 3 run over an empty section list must end. Connectivity broadcasts must
 * remove and add back the FetchNewMsgService alarm.
 */
package com.peldevo.pad.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.manager.SyncAndUpdateService;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.push.FetchNewMsgService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** Background sync and update: SyncAndUpdateService refreshing the sections, NetworkMonitor on connectivity changes. */
@RunWith(PadTestRunner.class)
public class BackgroundSyncTest {

  /** New articles on the server show as the section's new count on the home after a refresh. */
  @Test public void refreshShowsNewCountsOnTheHome() throws Exception {
    Backend backend = AppRun.backend();
    Activity home = AppRun.home();
    // Publishes under the backend's monitor, the lock BackgroundRun.records also takes.
    synchronized (backend) {
      backend.store.publish("s5", "足球天地：联赛第一轮战报", "<p>比赛结果。</p>");
      backend.store.publish("s5", "足球天地：转会消息", "<p>转会窗口。</p>");
    }
    Shadows.shadowOf(home).clickMenuItem(R.id.menu_refresh);
    // Robolectric runs no service on its own: started() waits for the start the refresh requested
    // and run() creates the service and delivers it.
    BackgroundRun.run(SyncAndUpdateService.class, BackgroundRun.started(SyncAndUpdateService.class));
    // every article of the section is new to this reader: the twelve it had and the two just published
    String count = String.valueOf(((List<?>) backend.store.items.get("s5")).size());
    AppRun.waitUntil("the new count", () -> {
      // The row is looked up again each round, since the list may rebuild its rows.
      TextView badge = BackgroundRun.row(home, "足球天地").findViewById(R.id.update_num);
      return badge.getVisibility() == View.VISIBLE && count.equals(badge.getText().toString());
    });
  }

  /** An update of every section with none subscribed queues nothing and leaves the service not syncing. */
  @Test public void anUpdateOfNoSectionsEnds() throws Exception {
    AppRun.backend();
    SectionManager.getInstance().setSections(new ArrayList<Section>());
    // run() idles the looper after the start command, so by the check the empty update has had its
    // chance to end.
    BackgroundRun.run(SyncAndUpdateService.class, new Intent(AppRun.app(), SyncAndUpdateService.class).putExtra("UpdateMode", 3));
    assertFalse(SyncAndUpdateService.isSyncing());
  }

  /** Losing the network cancels the push poll; getting it back schedules it again. */
  @Test public void connectivityBroadcastsStopAndStartThePoll() throws Exception {
    AppRun.backend();
    AppRun.home();
    // Opening the home screen sets exactly one poll alarm.
    assertEquals(1, BackgroundRun.alarms(FetchNewMsgService.class).size());
    BackgroundRun.network(-1);
    // The broadcast reaches the app's registered receivers, and the idle lets them run before the
    // alarms are read.
    AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    AppRun.idle();
    assertTrue(BackgroundRun.alarms(FetchNewMsgService.class).isEmpty());
    BackgroundRun.network(ConnectivityManager.TYPE_WIFI);
    AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    AppRun.idle();
    assertEquals(1, BackgroundRun.alarms(FetchNewMsgService.class).size());
  }
}
