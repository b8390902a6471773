/*
 * Walks the app's sharing screens as a person would, for the tests in this package. reader opens
 * the first article from the home; share opens the share panel and taps a channel by its label;
 * turnOn and row work inside the channel manager. webSignIn and formSignIn take the sign-in screen
 * the last share started, complete it, and pass its result back to that screen through done.
 * Because those two pop the next started intent, they must come right after the share that started
 * the sign-in. AppRun supplies the waiting, idling and following of new screens.
 */
package com.peldevo.pad.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.R;
import com.peldevo.pad.model.ShareChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Steps the sharing tests take as a person does: open an article, pick a channel, sign in, manage accounts. */
final class Sharing {

  /**
   * Holds static helpers only.
   */
  private Sharing() {}

  /** What the backend stand-in kept of one kind (it holds its own JSON classes, so as text). */
  static List<JSONObject> records(Backend backend, String kind) throws Exception {
    // Each stored record is re-parsed from its toString into an org.json object, keeping the order
    // the store returns; an empty kind gives an empty list.
    List<JSONObject> out = new ArrayList<>();
    for (Object o : (List<?>) backend.store.records(kind)) {
      out.add(new JSONObject(o.toString()));
    }
    return out;
  }

  /** The first view under root that passes the test. */
  static View find(View v, Predicate<View> test) {
    // Depth-first and root first, so the shallowest match along the earliest branch wins; null
    // when nothing under root passes.
    if (test.test(v)) {
      return v;
    }
    // For a view that is not a ViewGroup the condition fails at once, so leaves cost no extra
    // branch.
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View f = find(((ViewGroup) v).getChildAt(i), test);
      if (f != null) {
        return f;
      }
    }
    return null;
  }

  /** From the phone home's article list, the reader of the first article. */
  static Activity reader(Activity home) throws Exception {
    // The list must also be shown and non-empty, so a hidden or still-empty list with the same id
    // does not count.
    Predicate<View> articles = v -> v instanceof ListView && v.getId() == android.R.id.list && v.isShown() && ((ListView) v).getCount() > 0;
    // Waits because the article list fills only after the backend answers.
    AppRun.waitUntil("the article list", () -> find(home.getWindow().getDecorView(), articles) != null);
    ListView list = (ListView) find(home.getWindow().getDecorView(), articles);
    // Skipping the header rows makes pos the first article's adapter position; with one header,
    // pos is 1.
    int pos = list.getHeaderViewsCount();
    list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
    return AppRun.follow();
  }

  /**
   * Taps the screen's share button and, in the share panel, the channel of that name. The panel is a
   * dialog in the reader and a popup in the image viewer, which offers it once the image has loaded.
   */
  static void share(Activity from, String channel) {
    // A one-element array lets the polling lambda hand the found grid out to the loop below.
    GridView[] grid = new GridView[1];
    // Each poll taps the share button again, because the image viewer ignores it until the image
    // has loaded.
    AppRun.waitUntil("the share panel", () -> {
      AppRun.view(from, R.id.share_btn).performClick();
      AppRun.idle();
      PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
      Dialog dialog = ShadowDialog.getLatestDialog();
      // A showing popup wins over a showing dialog; dismissed ones are ignored, so an earlier
      // panel left behind does not match.
      View panel = popup != null && popup.isShowing() ? popup.getContentView()
          : dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
      return panel != null && (grid[0] = panel.findViewById(R.id.share_panel_items)) != null;
    });
    for (int i = 0; i < grid[0].getCount(); i++) {
      // Channels match on shareType.getName(), which is the label the tests pass; the first match
      // is tapped, and a missing label fails the test.
      if (((ShareChannel) grid[0].getItemAtPosition(i)).shareType.getName().equals(channel)) {
        grid[0].performItemClick(grid[0].getChildAt(i), i, i);
        AppRun.idle();
        return;
      }
    }
    throw new AssertionError(channel + " is not in the share panel");
  }

  /** Share panel → "添加" (more channels) → switches the channel on, and back. */
  static void turnOn(Activity from, String channel) throws Exception {
    // "添加" is itself an entry in the panel, and tapping it opens the channel manager.
    share(from, "添加");
    Activity manager = AppRun.follow();
    row(manager, channel).findViewById(R.id.channel_switch_layout).performClick();
    // Finishing the manager puts the calling screen back on top, so the next share acts on it.
    manager.finish();
  }

  /** The row of a channel in the channel manager's list, scrolled into view. */
  static View row(Activity manager, String channel) {
    ListView list = AppRun.view(manager, R.id.sharechannel_center_listview);
    for (int i = 0; i < list.getCount(); i++) {
      if (((ShareChannel) list.getItemAtPosition(i)).shareType.getName().equals(channel)) {
        // setSelection scrolls the row in and idle lays it out; the child index is then the
        // position minus the first visible position, for example 9 − 5 = 4.
        list.setSelection(i);
        AppRun.idle();
        return list.getChildAt(i - list.getFirstVisiblePosition());
      }
    }
    throw new AssertionError(channel + " is not in the list: " + AppRun.texts(manager));
  }

  /**
   * The service's web sign-in the screen started: its page ends on the app's redirect page with the
   * token the service granted; the result goes back to the screen.
   */
  static void webSignIn(Activity from, String token) throws Exception {
    // The intent the screen started must be the sign-in, so nothing else may start an activity
    // between share and this call.
    Intent request = Shadows.shadowOf(from).getNextStartedActivity();
    Activity web = AppRun.start(request);
    WebView page = AppRun.view(web, R.id.browser);
    // Handing the redirect URL to the page's WebViewClient acts as the service's redirect, with
    // the token in access_token.
    Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
        "http://api.reader.example/static/share/redirect_uri.php?access_token=" + token);
    done(from, request, web);
  }

  /** A sign-in form the screen started (user name, password, ok); the result goes back to the screen. */
  static void formSignIn(Activity from, String username, String password) throws Exception {
    Intent request = Shadows.shadowOf(from).getNextStartedActivity();
    Activity login = AppRun.start(request);
    ((TextView) AppRun.view(login, R.id.enter_username)).setText(username);
    ((TextView) AppRun.view(login, R.id.enter_password)).setText(password);
    AppRun.view(login, R.id.enter_ok).performClick();
    done(from, request, login);
  }

  private static void done(Activity from, Intent request, Activity login) {
    // The result is read only after the sign-in screen finishes, so its code and intent are final.
    AppRun.waitUntil("the sign-in to finish", login::isFinishing);
    // Passing the original request lets the caller match the result to the request it made, as
    // onActivityResult would.
    Shadows.shadowOf(from).receiveResult(request, Shadows.shadowOf(login).getResultCode(), Shadows.shadowOf(login).getResultIntent());
  }

  /** The settings, from the phone home's side menu. */
  static Activity settings(Activity home) throws Exception {
    ListView menu = AppRun.view(home, R.id.slidingmenu_body);
    // Settings is the third row of the side menu; no row view is needed for the click.
    menu.performItemClick(null, 2, 2);
    return AppRun.follow();
  }

  /** Taps the settings row of the preference with that key. */
  static void tap(Activity settings, String key) {
    ListView list = settings.findViewById(android.R.id.list);
    // Adapter items are walked rather than child views, so a preference scrolled off screen is
    // still found; items that are not Preferences are skipped.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object row = list.getAdapter().getItem(i);
      if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
        list.performItemClick(null, i, i);
        AppRun.idle();
        return;
      }
    }
    throw new AssertionError("no preference " + key);
  }

  /** Settings → account management: the channel manager that binds accounts. */
  static Activity accounts(Activity home) throws Exception {
    tap(settings(home), "account_manage");
    return AppRun.follow();
  }
}
