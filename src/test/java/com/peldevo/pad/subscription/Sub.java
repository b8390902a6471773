/*
 * Shared steps for the subscription tests: reaching the centre, tapping rows by position or by
 * shown title, returning to a screen below, running started services, and filling the backend's
 * catalogue. The class holds no state.
 */
package com.peldevo.pad.subscription;

import static com.peldevo.pad.AppRun.*;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.widget.ListView;

import com.peldevo.backend.Backend;

import java.util.ArrayList;
import java.util.Map;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.manager.SyncAndUpdateService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Steps the subscription tests share: the centre from the home, returning to a screen, the started services. */
final class Sub {
  private Sub() {}

  /** From the home's add button to the subscription centre with its tags loaded. */
  static Activity centre(Activity home) throws Exception {
    view(home, R.id.right_button).performClick();
    Activity centre = follow();
    waitForText(centre, "科技");
    return centre;
  }

  /** Taps the row at a list position. */
  static void tap(ListView list, int position) {
    // getView with no convertView builds a fresh row, so rows off screen can be tapped too, unlike
    // tapRow.
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    idle();
  }

  /** Taps the shown row that holds the title. */
  static void tapRow(ListView list, String title) {
    for (int i = 0; i < list.getChildCount(); i++) {
      if (texts(list.getChildAt(i)).contains(title)) {
        int position = list.getPositionForView(list.getChildAt(i));
        list.performItemClick(list.getChildAt(i), position, position);
        idle();
        return;
      }
    }
    throw new AssertionError("no row " + title + " in " + texts(list));
  }

  /** The screen under a finished one comes back to the front. */
  static void back(Activity top, Activity under) throws Exception {
    top.onBackPressed();
    idle();
    Instrumentation instrumentation = new Instrumentation();
    // The screen below is paused and resumed by hand, so its onResume runs as it would on a return
    // to it.
    instrumentation.callActivityOnPause(under);
    instrumentation.callActivityOnResume(under);
    idle();
  }

  /** Runs the services the app started (the sync and update service) until their work is done. */
  static void runServices() throws Exception {
    Intent intent;
    // getNextStartedService takes each intent off the queue, so services started while others run
    // are handled in later passes, and the loop ends when none is left.
    while ((intent = Shadows.shadowOf((Application) app()).getNextStartedService()) != null) {
      Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
      // startCommand gets flags 0 and start id 1; after every service, not just the sync one, the
      // loop waits on SyncAndUpdateService.isSyncing().
      Robolectric.buildService(type, intent).create().startCommand(0, 1);
      waitUntil("the sync", () -> !SyncAndUpdateService.isSyncing());
    }
    idle();
  }

  /** Adds n catalogue sections whose titles hold the word (the backend's own JSON, made reflectively). */
  @SuppressWarnings("unchecked")
  static void addSections(Backend backend, int n, String word) throws Exception {
    // JSONObject is loaded through Backend's class loader, so the values put into the store are of
    // the class the backend uses; org.json accepts the single-quoted text with unquoted keys. For
    // n = 30 and 测试频道 this adds x0 to x29, titled 测试频道0 to 测试频道29, each with an empty item list.
    Class<?> json = Class.forName("org.json.JSONObject", true, Backend.class.getClassLoader());
    for (int i = 0; i < n; i++) {
      String id = "x" + i;
      ((Map<String, Object>) (Map<?, ?>) backend.store.sections).put(id, json.getConstructor(String.class).newInstance(
          "{section_id:'" + id + "',title:'" + word + i + "',section_type:0,description:'',fans_num:'1',score:'1',tag_id:'9'}"));
      ((Map<String, Object>) (Map<?, ?>) backend.store.items).put(id, new ArrayList<>());
    }
  }
}
