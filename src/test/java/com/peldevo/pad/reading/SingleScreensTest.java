/*
 * Starts reading screens directly by class name, with only the extras each one reads, because no
 * other screen in the app opens them. Each test first brings up the backend and the home (or
 * publishes an article) so the screen finds its data. The tests then check what the screen shows
 * or does. For the single-article screen that covers the comment count, the article loaded into
 * its WebView, and the brightness and night toggles in its more menu.
 */
package com.peldevo.pad.reading;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.JavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** The reading screens nothing in the app starts, started by the host with the extras they read. */
@RunWith(PadTestRunner.class)
public class SingleScreensTest {

  /**
   * Names the activity by string within the app's activity package, so none of these classes has
   * to be imported. The intent is otherwise empty and the caller adds the extras.
   */
  private static Intent intent(String name) {
    return new Intent().setClassName(AppRun.app(), "com.peldevo.pad.activity." + name);
  }

  @Test public void tagTabsShowTheServersTags() throws Exception {
    // The backend and the home have to be up before the screen starts, so the tag list it asks for
    // can be answered. The test then waits for two of the server's tags.
    AppRun.backend();
    AppRun.home();
    Activity tabs = AppRun.start(intent("TabManageActivity"));
    AppRun.waitForText(tabs, "要闻");
    AppRun.waitForText(tabs, "体育");
  }

  @Test public void imageViewerOpensWithItsExtras() throws Exception {
    AppRun.backend();
    AppRun.home();
    String[] urls = {"http://static.reader.example/img/a.png", "http://static.reader.example/img/b.png"};
    // The viewer reads the URL array, the current URL, which here is the second one, and share
    // text. Passing the check only means it did not finish straight away on these extras.
    Activity viewer = AppRun.start(intent("WebImageViewerActivity").putExtra("ImageUrls", urls)
        .putExtra("CurrentImageUrl", urls[1]).putExtra("shareContent", "x"));
    assertFalse(viewer.isFinishing());
  }

  @Test public void asusDetailShowsTheArticleAndItsCommentCount() throws Exception {
    // Publishes an article, adds exactly one comment on it, and opens its section's list before
    // the detail screen starts with the article's id.
    String id = AppRun.backend().store.publish("s1", "科技前沿：单篇文章", "<p>正文</p>");
    com.peldevo.pad.account.PersonalPageTest.comment("u2", id, "ok");
    ItemListTest.openList("科技前沿");
    Activity asus = AppRun.start(intent("AsusDetailActivity").putExtra("id", id));
    TextView count = AppRun.view(asus, R.id.comment_btn);
    // The count arrives asynchronously, so the test polls until the button reads "1".
    AppRun.waitUntil("the comment count", () -> "1".equals(count.getText().toString()));
    android.webkit.WebView web = ReaderTest.find(AppRun.view(asus, R.id.web_view));
    ((JavaScriptInterface) Shadows.shadowOf(web).getJavascriptInterface("XG")).loadFinish();
    AppRun.waitUntil("the article", () -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).contains("科技前沿：单篇文章"));
    // The flag is read before the click, so the assertion checks a toggle whichever value it
    // starts from.
    boolean system = com.peldevo.pad.util.ConfigPrefs.getConfigFlag("system_bright", asus);
    AppRun.view(asus, R.id.more_btn).performClick();
    // The more menu is a popup window, found as the latest popup through the application's shadow.
    android.view.View menu = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    menu.findViewById(R.id.system_bright).performClick();
    assertEquals(!system, com.peldevo.pad.util.ConfigPrefs.getConfigFlag("system_bright", asus));
    menu.findViewById(R.id.mode_night).performClick();
    assertTrue(com.peldevo.pad.util.ThemeManager.getInstance().isNightMode());
  }
}
