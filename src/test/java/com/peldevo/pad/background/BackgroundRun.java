/*
 * Static helpers for the background tests that play the system's part. They read what the app
 * asked for from Robolectric's shadows, started services and activities, scheduled alarms and
 * pending intents, then build and run those components and set the network state. Other helpers
 * read the backend's store as JSON and find and tap views. Waiting goes through AppRun.waitUntil,
 * and each run or open ends in AppRun.idle so work posted by the lifecycle calls has run before
 * the caller checks.
 */
package com.peldevo.pad.background;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** Plays the system's part for the background jobs: runs the services, activities and alarms the app asks for. */
final class BackgroundRun {

  private BackgroundRun() {}

  static Application app() {
    return (Application) AppRun.app();
  }

  /** Waits for the app to ask for a start of that service class, and returns the intent. */
  static Intent started(Class<? extends Service> type) {
    // A one-slot array lets the lambda hand the found intent back.
    Intent[] found = new Intent[1];
    AppRun.waitUntil("a start of " + type.getSimpleName(), () -> {
      // getNextStartedService removes each intent it returns, so starts of other classes passed
      // over here are gone for later calls too.
      for (Intent i; (i = Shadows.shadowOf(app()).getNextStartedService()) != null;) {
        // Every started service intent must name its component; an implicit one would throw here.
        if (i.getComponent().getClassName().equals(type.getName())) {
          found[0] = i;
          return true;
        }
      }
      return false;
    });
    return found[0];
  }

  /** Creates a service and hands it a start intent, as the system does for startService or an alarm. */
  static <T extends Service> T run(Class<T> type, Intent intent) {
    // Each call builds a new instance and runs create, then onStartCommand with flags 0 and start
    // id 1.
    T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    AppRun.idle();
    return service;
  }

  /** Waits for the app to start an activity and creates, starts and resumes it. */
  static ActivityController<? extends Activity> open() throws Exception {
    Intent[] next = new Intent[1];
    // Takes the next recorded start, removing it, so each start is opened only once.
    AppRun.waitUntil("the next activity", () -> (next[0] = Shadows.shadowOf(app()).getNextStartedActivity()) != null);
    return open(next[0]);
  }

  static ActivityController<? extends Activity> open(Intent intent) throws Exception {
    // Loads the class named by the intent; asSubclass throws if it isn't an Activity. setup() runs
    // create, start, postCreate, resume and visible.
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
    AppRun.idle();
    return controller;
  }

  /** The intent a pending intent (alarm, notification) carries. */
  static Intent intentOf(PendingIntent pending) {
    return Shadows.shadowOf(pending).getSavedIntent();
  }

  /** The alarms set to start a component of that class. */
  static List<ScheduledAlarm> alarms(Class<?> target) {
    List<ScheduledAlarm> out = new ArrayList<>();
    AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    for (ScheduledAlarm a : Shadows.shadowOf(am).getScheduledAlarms()) {
      // Alarms with no pending intent are skipped; the others match by the class named in their
      // saved intent.
      if (a.operation != null && target.getName().equals(intentOf(a.operation).getComponent().getClassName())) {
        out.add(a);
      }
    }
    return out;
  }

  /** Connects the device to a network of that type (ConnectivityManager.TYPE_*), or disconnects it (-1). */
  static void network(int type) {
    ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Any negative type clears the active network, so getActiveNetworkInfo returns null; otherwise
    // it reports a connected, available network of that type with subtype 0.
    Shadows.shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
  }

  /** What the backend stand-in keeps of one kind of post, read across the sandbox's class loader. */
  static List<JSONObject> records(Backend backend, String kind) {
    List<JSONObject> out = new ArrayList<>();
    // Holds the backend's monitor while copying, the same lock BackgroundSyncTest takes around
    // publish. The store is read as raw objects and each is parsed again from its toString.
    synchronized (backend) {
      for (Object o : (List<?>) backend.store.records(kind)) {
        out.add(json(o));
      }
    }
    return out;
  }

  /** An article of the stand-in's data: the newest of a section (index 0) and on. */
  static JSONObject article(Backend backend, String sectionId, int index) {
    return json(((List<?>) backend.store.items.get(sectionId)).get(index));
  }

  static JSONObject json(Object o) {
    try {
      // A JSONException becomes an AssertionError, so callers need no throws clause and a record
      // that isn't JSON fails the test.
      return new JSONObject(o.toString());
    } catch (JSONException e) {
      throw new AssertionError(e);
    }
  }

  /** The first visible view under v that matches. */
  @SuppressWarnings("unchecked")
  static <T extends View> T find(View v, Predicate<View> match) {
    // Pre-order depth-first search that stops at the first match; a view that isn't VISIBLE hides
    // its subtree, and null means no match. The cast is unchecked, so a wrong T only fails at the
    // caller's assignment.
    if (v.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (match.test(v)) {
      return (T) v;
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      T found = find(((ViewGroup) v).getChildAt(i), match);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The row of an adapter view (list, grid) that shows the text. */
  static View row(Activity a, String text) {
    View[] row = new View[1];
    AppRun.waitUntil("a row \"" + text + "\"", () -> {
      // The text must equal the TextView's whole text and sit inside an adapter view's row; the
      // search repeats until both hold.
      View v = find(a.getWindow().getDecorView(), t -> t instanceof TextView && text.equals(((TextView) t).getText().toString())
          && rowOf(t) != null);
      // find already required a row, so rowOf is called again only to get it.
      return (row[0] = v == null ? null : rowOf(v)) != null;
    });
    return row[0];
  }

  private static View rowOf(View v) {
    // Climbs until the parent is an AdapterView and returns that direct child, the row; null when
    // it reaches the root without finding one.
    while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
      v = (View) v.getParent();
    }
    return v.getParent() instanceof AdapterView ? v : null;
  }

  /** Taps the row of an adapter view that shows the text. */
  static void tap(Activity a, String text) {
    View row = row(a, text);
    AdapterView<?> av = (AdapterView<?>) row.getParent();
    int pos = av.getPositionForView(row);
    av.performItemClick(row, pos, av.getItemIdAtPosition(pos));
  }

  /** Whether a web view of the activity has loaded a page (or a script call) containing the text. */
  static boolean pageShows(Activity a, String text) {
    return find(a.getWindow().getDecorView(), v -> {
      if (!(v instanceof WebView)) {
        return false;
      }
      ShadowWebView web = Shadows.shadowOf((WebView) v);
      // && binds before ||: a match in the last loadDataWithBaseURL data, or in the last loaded
      // URL. Only the latest load of each kind is looked at.
      return web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains(text)
          || String.valueOf(web.getLastLoadedUrl()).contains(text);
    }) != null;
  }
}
