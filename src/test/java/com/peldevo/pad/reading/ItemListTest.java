/*
 * Robolectric tests that drive the phone section list against the Backend from AppRun.backend().
 * Each test seeds the backend's store, opens the home screen, taps a section row and follows the
 * started activity, then asserts on the texts and views shown. tapRow and pullUntil hand
 * AppRun.waitUntil a condition whose evaluation performs the gesture itself, so the click or drag
 * happens as a side effect of the check. The static helpers take either an activity or a bare
 * view, so popups can be searched the same way.
 */
package com.peldevo.pad.reading;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.base.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The article list of a section on a phone (ItemListActivity), opened from the home grid. */
@RunWith(PadTestRunner.class)
public class ItemListTest {

  /** Taps the row of an adapter view under the activity that shows the text. */
  static void tapRow(Activity a, String text) {
    tapRow(a.getWindow().getDecorView(), text);
  }

  /**
   * Gives waitUntil a condition that becomes true only once row has clicked a matching row, so
   * waiting for the row and tapping it are one step.
   */
  static void tapRow(View v, String text) {
    AppRun.waitUntil("a row \"" + text + "\"", () -> row(v, text));
  }

  /**
   * Searches the view tree depth first. The attached children of a visible adapter view are
   * checked for the text, and the first match is clicked and its click result returned. Otherwise
   * every child of any view group, including that adapter view, is searched in turn, stopping at
   * the first true.
   */
  private static boolean row(View v, String text) {
    if (v instanceof AdapterView && v.getVisibility() == View.VISIBLE) {
      AdapterView<?> list = (AdapterView<?>) v;
      for (int i = 0; i < list.getChildCount(); i++) {
        if (AppRun.texts(list.getChildAt(i)).contains(text)) {
          // Child indexes count from the first shown row, so the adapter position adds the first
          // visible position: with row 5 at the top, child 2 is position 7.
          int pos = list.getFirstVisiblePosition() + i;
          return list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
        }
      }
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        if (row(((ViewGroup) v).getChildAt(i), text)) return true;
      }
    }
    return false;
  }

  /** Drags a finger down (dy > 0) or up over a view, as a pull to refresh. */
  static boolean drag(View v, int dy) {
    // All events share one down time t, which makes them a single gesture.
    long t = SystemClock.uptimeMillis();
    float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // Ten moves 10 ms apart, each a tenth of dy further. With dy 300 the finger passes y+30, y+60
    // and so on to y+300, and the up comes at t+120 at that final point.
    for (int i = 1; i <= 10; i++) {
      v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
    }
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    // Idles after the gesture so the work it started can run before the next check.
    AppRun.idle();
    // Always false, so in pullUntil's condition the drag is only a side effect, and success rests
    // solely on the text being shown.
    return false;
  }

  static Activity openList(String section) throws Exception {
    Activity home = AppRun.home();
    tapRow(home, section);
    // Returns the activity that the row tap started.
    return AppRun.follow();
  }

  @Test public void listShowsArticlesRefreshesAndLoadsOlder() throws Exception {
    Backend backend = AppRun.backend();
    // Twenty older articles in section s1, with article i dated 86400·i before the store's now.
    // This makes 旧闻20 the oldest, so it shows only after older items are loaded.
    for (int i = 1; i <= 20; i++) {
      backend.store.publish("s1", "旧闻" + i, "", backend.store.now() - 86400L * i);
    }
    Activity list = openList("科技前沿");
    assertEquals("ItemListActivity", list.getClass().getSimpleName());
    AppRun.waitForText(list, "科技前沿：关于芯片的最新消息");
    assertTrue(AppRun.texts(list).contains("记者1  2分钟前"));
    assertEquals(View.VISIBLE, AppRun.view(list, R.id.article_image).getVisibility());

    // Published after the list loaded, so it can appear only through a refresh.
    backend.store.publish("s1", "科技前沿：刚刚发布的消息", "<p>新</p>");
    PullToRefreshListView pull = AppRun.view(list, R.id.item_list);
    // A positive dy drags down to pull for a refresh, and the negative dy drags up toward the
    // list's end to load older articles.
    pullUntil(list, pull, 300, "科技前沿：刚刚发布的消息");
    pullUntil(list, pull, -300, "旧闻20");
  }

  /** Drags the list as a finger would (scrolling it, then pulling at its end) until the text shows. */
  static void pullUntil(Activity a, PullToRefreshListView pull, int dy, String text) {
    try {
      AppRun.waitUntil(text, () -> AppRun.texts(a).contains(text) || drag(pull, dy));
    } catch (AssertionError e) {
      throw new AssertionError(e.getMessage() + "; the list shows " + AppRun.texts(a) + ", toast " + ShadowToast.getTextOfLatestToast());
    }
  }

  /** A saved list that another app replaced with a foreign class is dropped, and the list is fetched again. */
  @Test public void aSavedListHoldingAnotherClassIsFetchedAgain() throws Exception {
    AppRun.backend();
    Activity home = AppRun.home();
    tapRow(home, "科技前沿");
    AppRun.waitForText(AppRun.follow(), "科技前沿：关于芯片的最新消息");
    // The section must have saved files, since with none the overwrite below would change nothing.
    File[] saved = new File(AppStorage.getSectionDataDir(home)).listFiles();
    assertTrue(saved.length > 0);
    for (File file : saved) {
      // Each file is replaced by a serialized URI, a class the list cannot use as its saved data.
      try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
        out.writeObject(new URI("http://example/"));
      }
    }
    // Reopening the same section must still reach the articles despite the replaced files.
    tapRow(home, "科技前沿");
    AppRun.waitForText(AppRun.follow(), "科技前沿：关于芯片的最新消息");
  }

  @Test public void moreMenuOffersSectionShare() throws Exception {
    AppRun.backend();
    Activity list = openList("科技前沿");
    AppRun.view(list, R.id.right_button).performClick();
    Dialog menu = ShadowDialog.getLatestDialog();
    assertTrue(menu.isShowing());
    assertNotNull(menu.findViewById(R.id.share_to_weixin));
  }

  @Test public void rowOpensReader() throws Exception {
    AppRun.backend();
    Activity list = openList("科技前沿");
    tapRow(list, "科技前沿：关于人工智能的最新消息");
    Activity reader = AppRun.follow();
    assertTrue(ReaderTest.page(reader).contains("科技前沿：关于人工智能的最新消息"));
  }

  @Test public void groupTitlePopupSwitchesToASubSection() throws Exception {
    Backend backend = AppRun.backend();
    backend.store.publish("s8", "旅行笔记：刚刚到站", "");
    // The user's sections are a group grp of type 100 titled 我的分组, with s2 and s8 as its children
    // through parentid.
    backend.store.userField("reader", "sections", "[{\"sectionid\":\"grp\",\"sectiontype\":100,\"title\":\"我的分组\"},"
        + "{\"sectionid\":\"s2\",\"sectiontype\":0,\"parentid\":\"grp\"},{\"sectionid\":\"s8\",\"sectiontype\":0,\"parentid\":\"grp\"}]");
    Activity home = AppRun.home();
    AppRun.signIn(home, "reader", "secret");
    tapRow(home, "我的分组");
    Activity group = AppRun.follow();
    // The group's list merges both children, so the fresh s8 article and an s2 article both show.
    AppRun.waitForText(group, "旅行笔记：刚刚到站");
    AppRun.waitForText(group, "数码评测：关于新款手机的最新消息");
    AppRun.view(group, R.id.section_title_text_view).performClick();
    View popup = org.robolectric.Shadows.shadowOf(group.getApplication()).getLatestPopupWindow().getContentView();
    // The sub-section row in the popup is clicked inside the wait, as tapRow does.
    AppRun.waitUntil("the sub-section 旅行笔记", () -> row(popup, "旅行笔记"));
    Activity sub = AppRun.follow();
    AppRun.waitForText(sub, "旅行笔记：关于海边的最新消息");
  }

  /** The licence gate: the list's ads answer stores the server's verdict, and the next start shows the tamper dialog. */
  @Test public void afterAListsAdsTheNextStartShowsTheTamperDialog() throws Exception {
    AppRun.backend();
    Activity list = openList("科技前沿");
    AppRun.waitForText(list, "科技前沿：关于芯片的最新消息");
    assertNull("no verdict yet on the first start", ShadowAlertDialog.getLatestAlertDialog());
    // Opening the home screen a second time counts as the next start. The dialog must now show,
    // titled with the platform's alert title.
    Activity home = AppRun.home();
    AlertDialog tamper = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(tamper.isShowing());
    assertEquals(home.getString(android.R.string.dialog_alert_title), Shadows.shadowOf(tamper).getTitle().toString());
  }

  @Test public void userTitlePopupListsFriendsAndFollowers() throws Exception {
    // The user's only section is u2, of type 3. Its title popup offers the 关注 and 粉丝 lists.
    AppRun.backend().store.userField("reader", "sections", "[{\"sectionid\":\"u2\",\"sectiontype\":3,\"title\":\"编辑老李\"}]");
    Activity home = AppRun.home();
    AppRun.signIn(home, "reader", "secret");
    tapRow(home, "编辑老李");
    Activity user = AppRun.follow();
    AppRun.view(user, R.id.section_title_text_view).performClick();
    View popup = org.robolectric.Shadows.shadowOf(user.getApplication()).getLatestPopupWindow().getContentView();
    tapRow(popup, "关注");
    AppRun.waitUntil("the friend 科技前沿", () -> AppRun.texts(popup).contains("科技前沿"));
    // spinner_back leaves the following list so the followers entry can be tapped.
    popup.findViewById(R.id.spinner_back).performClick();
    tapRow(popup, "粉丝");
    tapRow(popup, "读者小王");
    // Tapping a follower opens an activity that shows that reader's name.
    AppRun.waitForText(AppRun.follow(), "读者小王");
  }
}
