/*
 * Tests of binding note and reading services from Settings. signInTo walks from settings to the
 * account-management list and clicks the named channel's switch, returning the sign-in activity it
 * started. The Instapaper tests fill in that form and check the result through SectionAuth and the
 * result intent. The Youdao test plays the browser by fetching the service's page over HTTP and
 * passing its forwarding URL to the app's WebViewClient.
 */
package com.peldevo.pad.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.ClientLoginActivity;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.SectionAuth;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Signing in to Instapaper and the note services from Settings → account management. */
@RunWith(PadTestRunner.class)
public class ServicesTest {

  /** Home → settings → account management → the channel's switch; returns the sign-in screen. */
  static Activity signInTo(String channel) throws Exception {
    Activity home = AppRun.home();
    ActivityNavigator.openPreferences(home);
    PreferenceActivity settings = (PreferenceActivity) AppRun.follow();
    Preference accounts = settings.findPreference("account_manage");
    // Calls the listener directly, as a click on that preference would.
    accounts.getOnPreferenceClickListener().onPreferenceClick(accounts);
    Activity manager = AppRun.follow();
    ListView list = AppRun.view(manager, R.id.sharechannel_center_listview);
    // Matches a channel by its share type's name. setSelection scrolls the row into view and the
    // idle lays it out; its child index is position minus first visible, e.g. item 7 with row 4 at
    // the top is child 3.
    for (int i = 0; i < list.getCount(); i++) {
      if (((ShareChannel) list.getItemAtPosition(i)).shareType.getName().equals(channel)) {
        list.setSelection(i);
        AppRun.idle();
        list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.channel_switch_layout).performClick();
        return AppRun.follow();
      }
    }
    throw new AssertionError(channel + " is not in the list");
  }

  static Activity instapaper(String user, String password) throws Exception {
    Activity login = signInTo("Instapaper");
    assertTrue(login instanceof ClientLoginActivity);
    ((TextView) AppRun.view(login, R.id.enter_username)).setText(user);
    ((TextView) AppRun.view(login, R.id.enter_password)).setText(password);
    AppRun.view(login, R.id.enter_ok).performClick();
    return login;
  }

  @Test public void instapaperSignsInWithTheServicesPassword() throws Exception {
    AppRun.backend();
    Activity login = instapaper("reader@mail.example", "paper");
    // Finishing the screen marks the sign-in as done, and its result intent carries the bound
    // channel.
    AppRun.waitUntil("the sign-in", login::isFinishing);
    assertTrue(SectionAuth.isInstapaperBound());
    assertEquals(ShareChannel.ShareType.INSTAPAPER,
        ((ShareChannel) Shadows.shadowOf(login).getResultIntent().getSerializableExtra("ShareChannel")).shareType);
  }

  @Test public void aWrongInstapaperPasswordIsRefused() throws Exception {
    AppRun.backend();
    Activity login = instapaper("reader@mail.example", "nope");
    AppRun.waitUntil("the refusal", () -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
    // On a refusal the form stays open and nothing is bound.
    assertFalse(login.isFinishing());
    assertFalse(SectionAuth.isInstapaperBound());
  }

  @Test public void youdaoSignsInThroughItsPageAndTheChannelCountsAsBound() throws Exception {
    AppRun.backend();
    Activity web = signInTo("有道云笔记");
    WebView page = AppRun.view(web, R.id.browser);
    // the browser's part: the service's page, which forwards to the app's redirect page
    HttpURLConnection c = (HttpURLConnection) new URL(Shadows.shadowOf(page).getLastLoadedUrl()).openConnection();
    String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // (?s) lets . span lines; the rest is the part after "url=" up to the next double quote.
    // Without a match replaceFirst returns the whole page unchanged.
    String next = html.replaceFirst("(?s).*url=([^\"]*)\".*", "$1");
    // Hands the URL to the app's WebViewClient as the WebView would when the page navigates there.
    Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
    AppRun.waitUntil("the sign-in", web::isFinishing);
    assertTrue(SectionAuth.isYoudaoBound());
  }
}
