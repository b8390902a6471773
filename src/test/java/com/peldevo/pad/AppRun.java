package com.peldevo.pad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevo.backend.Backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric as a person uses it: the backend stand-in up with fresh state, the
 * launcher activity started from the manifest, and each screen the app starts followed in turn,
 * with the main looper and the app's background tasks running in between.
 */
public final class AppRun {

  private AppRun() {}

  /** The backend stand-in, started once and reset to its data file for each test. */
  public static Backend backend() throws Exception {
    Backend backend = Backend.start();
    backend.reset();
    return backend;
  }

  public static Context app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Starts the manifest's launcher activity (the cover page). */
  public static Activity launch() throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
    String name = app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
    return start(main.setClassName(app(), name));
  }

  /** Creates, starts and resumes the activity an intent names. */
  public static Activity start(Intent intent) throws Exception {
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
    idle();
    return controller.get();
  }

  /** Runs the main looper's due work (advancing its clock a little) and lets background tasks run. */
  public static void idle() {
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /** Runs the looper until the condition holds, for up to 15 seconds of real time. */
  public static void waitUntil(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Waits for the app to start another activity, and starts it. */
  public static Activity follow() throws Exception {
    Intent[] next = new Intent[1];
    waitUntil("the next activity", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
    return start(next[0]);
  }

  /** From the launcher to the home screen, as the cover page leads there by itself. */
  public static Activity home() throws Exception {
    launch();
    Activity home = follow();
    idle();
    return home;
  }

  /** The texts of the visible text views under a view, in layout order. */
  public static List<String> texts(View root) {
    List<String> out = new ArrayList<>();
    collect(root, out);
    return out;
  }

  private static void collect(View v, List<String> out) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      out.add(((TextView) v).getText().toString());
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        collect(((ViewGroup) v).getChildAt(i), out);
      }
    }
  }

  public static List<String> texts(Activity a) {
    return texts(a.getWindow().getDecorView());
  }

  /** Waits until a visible text view under the activity shows the text (or a text containing it). */
  public static void waitForText(Activity a, String text) {
    try {
      waitUntil("\"" + text + "\"", () -> texts(a).stream().anyMatch(t -> t.contains(text)));
    } catch (AssertionError e) {
      throw new AssertionError(e.getMessage() + " on " + a.getClass().getSimpleName() + ", which shows " + texts(a));
    }
  }

  public static <T extends View> T view(Activity a, int id) {
    T v = a.findViewById(id);
    assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
    return v;
  }
}
