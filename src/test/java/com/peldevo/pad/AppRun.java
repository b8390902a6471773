/*
 * Drives the app under Robolectric the way a user would: it resets the test backend, launches from
 * the manifest, then chains screens by taking each intent the app starts and building that
 * activity. Every step ends with idle, so posted main-looper work runs. waitUntil repeats idle
 * with short real-time sleeps so that background threads can finish. The helpers share only
 * Robolectric's application state: the queue of started activities and the latest dialog and
 * toast.
 */
package com.peldevo.pad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
    // Takes the first activity that resolves the launcher intent; get(0) throws if the manifest
    // declares none.
    String name = app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
    return start(main.setClassName(app(), name));
  }

  /** Creates, starts and resumes the activity an intent names. */
  public static Activity start(Intent intent) throws Exception {
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // setup runs create, start, postCreate, resume and visible, so the activity is laid out and
    // clickable when it is returned.
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
    idle();
    return controller.get();
  }

  /** Runs the main looper's due work (advancing its clock a little) and lets background tasks run. */
  public static void idle() {
    // idleFor moves the paused looper's clock forward by 100 ms, so delayed posts due within that
    // window also run. Work scheduled later stays queued.
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /** Runs the looper until the condition holds, for up to 15 seconds of real time. */
  public static void waitUntil(String what, BooleanSupplier condition) {
    // The deadline uses wall-clock time, not looper time, because the condition may depend on real
    // threads. The 20 ms sleep gives those threads time to run.
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        // fail throws an AssertionError, which ends the loop. waitForText and signIn catch it to
        // add context.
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
    // The one-element array lets the lambda pass out the intent it took. getNextStartedActivity
    // removes that intent from the queue, so each call follows a different start.
    waitUntil("the next activity", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
    return start(next[0]);
  }

  /** From the launcher to the home screen, as the cover page leads there by itself. */
  public static Activity home() throws Exception {
    launch();
    // The cover page starts the home by itself, so follow builds whatever activity it launched.
    Activity home = follow();
    idle();
    passGuide(home);
    return home;
  }

  /**
   * On the first start the home shows the user guide over itself: turns to the guide's last page
   * and taps its button, which hands the running home the guide's intent (launch mode singleTask).
   */
  public static void passGuide(Activity home) throws Exception {
    // Uses peek, not get, so the intent stays queued for follow to take when it is the guide.
    Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    if (next == null || !next.getComponent().getClassName().endsWith(".UserGuideActivity")) {
      return;
    }
    android.support.v4.view.ViewPager pager = view(follow(), R.id.user_guide_page);
    // Passing false skips the scroll animation, so the last page is current at once.
    pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
    idle();
    // The pager keeps several pages as children. Clicking the first child whose enter_home button
    // is visible avoids relying on the order of the children.
    for (int i = 0; i < pager.getChildCount(); i++) {
      View enter = pager.getChildAt(i).findViewById(R.id.enter_home);
      if (enter.getVisibility() == View.VISIBLE) {
        enter.performClick();
        break;
      }
    }
    // Takes the intent the click queued, so a later follow does not see it. It is then handed to
    // the existing home instead of building a second one.
    Intent again = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    new android.app.Instrumentation().callActivityOnNewIntent(home, again);
    idle();
  }

  /** The texts of the visible text views under a view, in layout order. */
  public static List<String> texts(View root) {
    List<String> out = new ArrayList<>();
    collect(root, out);
    return out;
  }

  private static void collect(View v, List<String> out) {
    // An invisible or gone view is skipped together with its whole subtree. A visible child under
    // visible parents is collected even if it is clipped or off screen.
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    // Empty texts are left out, so blank fields and labels add no entries.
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
      // The match is on substrings, so waiting for a short label also succeeds on a longer text
      // that contains it.
      waitUntil("\"" + text + "\"", () -> texts(a).stream().anyMatch(t -> t.contains(text)));
    } catch (AssertionError e) {
      // Rethrows with the activity's class and every text it shows, so a timeout reports what the
      // screen actually displayed.
      throw new AssertionError(e.getMessage() + " on " + a.getClass().getSimpleName() + ", which shows " + texts(a));
    }
  }

  public static <T extends View> T view(Activity a, int id) {
    T v = a.findViewById(id);
    // Reports a missing view by its resource entry name. The cast to T is unchecked, so a wrong
    // type fails at the caller's assignment, not here.
    assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
    return v;
  }

  /**
   * Brings an activity back to the front after the screen started over it has finished: the
   * result that screen set is delivered (when it was started for one), then it is paused and
   * resumed as Android does.
   */
  public static void back(Activity under, Activity done) {
    Intent request = done.getIntent();
    try {
      // The finished activity's own intent is the request key, the same intent follow started it
      // with.
      Shadows.shadowOf(under).receiveResult(request, Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
    } catch (RuntimeException notForResult) {
      // started with startActivity: no result to deliver
    }
    // Pausing before resuming keeps a valid lifecycle order for an activity that is already
    // resumed, as happens when a screen above it closes.
    new android.app.Instrumentation().callActivityOnPause(under);
    new android.app.Instrumentation().callActivityOnResume(under);
    idle();
  }

  /**
   * Signs in to the app's own account as a person does, from any screen: the app's LoginActivity
   * (ActivityNavigator.openLogin), user name and password, merging the current sections into the
   * account when the code asks, task.LoginTask against the backend stand-in; then back to from.
   */
  public static void signIn(Activity from, String username, String password) throws Exception {
    com.peldevo.pad.util.ActivityNavigator.openLogin(from);
    Activity login = follow();
    ((TextView) view(login, R.id.enter_username)).setText(username);
    ((TextView) view(login, R.id.enter_password)).setText(password);
    // Remembers the dialog shown before the click, so an older dialog is not mistaken for the
    // merge question.
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    view(login, R.id.enter_ok).performClick();
    idle();
    AlertDialog merge = ShadowAlertDialog.getLatestAlertDialog();
    // The merge question appears only in some states. When it does, the positive button merges the
    // current sections into the account.
    if (merge != null && merge != before && merge.isShowing()) {
      merge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
    try {
      waitUntil("the sign-in", login::isFinishing);
    } catch (AssertionError e) {
      // Adds the latest toast, which carries the app's error text when sign-in fails.
      throw new AssertionError(e.getMessage() + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }
    // Returns to from with the login's result delivered and its lifecycle resumed.
    back(from, login);
  }
}
