/*
 * Robolectric tests of the signed-in user's page, driven through AppRun from a fresh backend and
 * home screen. Data reaches the app either through the backend's store or through comment(), which
 * posts over HTTP as another client would, so the app must fetch it like any other server data.
 * The personal page is always reached the same way: the side menu's signed-in row, which the tests
 * open only after signing in. tap() and views() search the visible view tree for list rows and
 * views by id, and drag() fakes a finger gesture to make a list load more.
 */
package com.peldevo.pad.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.HomeActivity;
import com.peldevo.pad.sectioncenter.PersonalHomePageActivity;
import com.peldevo.pad.sectioncenter.UserHomePageActivity;
import com.peldevo.pad.util.AccountUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The signed-in user's own page from the side menu: timeline, level and points, avatar, sign out. */
@RunWith(PadTestRunner.class)
public class PersonalPageTest {

  /**
   * Toggles the side menu and lets the looper settle so the menu's row can take the click.
   * AppRun.follow() yields the activity that click started, and the type check fails the test if
   * the row led anywhere else.
   */
  static Activity openPersonalPage(HomeActivity home) throws Exception {
    home.getSlidingMenu().toggle();
    AppRun.idle();
    AppRun.view(home, R.id.logged_layout).performClick();
    Activity page = AppRun.follow();
    assertTrue(page instanceof PersonalHomePageActivity);
    return page;
  }

  /** A user comments on an article, straight at the backend as that user's app would. */
  public static void comment(String userId, String statusId, String text) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://api.newsreader.example/i/statuses/comment.json").openConnection();
    c.setDoOutput(true);
    // The form body URL-encodes only the text, so the user and status ids must already be safe in
    // a form body, as "u2" and the id publish returns are here. Writing output after
    // setDoOutput(true) makes HttpURLConnection send a POST.
    c.getOutputStream().write(("xianguoaccount=" + userId + "&status_id=" + statusId + "&status=" + URLEncoder.encode(text, "UTF-8")).getBytes());
    // getResponseCode sends the request and waits for the reply, so the comment is stored before
    // the test opens any page.
    assertEquals(200, c.getResponseCode());
  }

  @Test public void thePersonalPageShowsTheTimelineLevelAndPoints() throws Exception {
    Backend backend = AppRun.backend();
    String article = backend.store.publish("s1", "新品发布会", "内容");
    // 26 numbered comments plus one more make 27, two beyond the 25 of a first page, so comment
    // number 1, posted first and thus oldest, shows only after another page loads.
    for (int i = 1; i <= 26; i++) comment("u2", article, "第" + i + "条");
    comment("u2", article, "值得一看");
    HomeActivity home = (HomeActivity) AppRun.home();
    AppRun.signIn(home, "editor", "letmein");
    Activity page = openPersonalPage(home);
    AppRun.waitForText(page, "值得一看");
    AppRun.waitForText(page, "新品发布会");
    AppRun.waitForText(page, "评论了");
    AppRun.waitForText(page, "积分：860");
    AppRun.waitForText(page, "贝壳：300");
    AppRun.waitForText(page, "编辑老李");
    // a page holds 25: pulling at the end of the list loads the older ones
    View pull = AppRun.view(page, R.id.homepage_list);
    // The text is checked before each drag, and drag returns false, so the wait keeps pulling
    // round after round until the oldest comment appears. A negative dy moves the finger up, which
    // scrolls the list toward its end.
    AppRun.waitUntil("the oldest comment", () -> AppRun.texts(page).contains("第1条") || drag(pull, -300));
  }

  /** Drags a view as a finger would; false, so that it can be repeated in a wait. */
  static boolean drag(View v, int dy) {
    // All events share the down time t and move in ten equal steps 10 ms apart, e.g. dy = -300
    // gives offsets -30, -60 … -300, with the UP at the last point. Coordinates are in the view's
    // own frame, starting at its centre.
    long t = SystemClock.uptimeMillis();
    float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    // Lets the list process the fling and any page load it posted before the caller checks again.
    AppRun.idle();
    return false;
  }

  @Test public void aPictureFromTheGalleryBecomesTheAvatar() throws Exception {
    Backend backend = AppRun.backend();
    HomeActivity home = (HomeActivity) AppRun.home();
    AppRun.signIn(home, "reader", "secret");
    Activity page = openPersonalPage(home);
    AppRun.view(page, R.id.personal_avatar).performClick();
    // Picks the dialog's second item, the one that starts the gallery request this test answers.
    Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    // The recorded request is passed back to receiveResult so the result reaches the page under
    // the request code it asked with.
    Intent gallery = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
    Uri picture = Uri.parse("content://media/external/images/media/9");
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // A 30 by 30 PNG made in memory and served for the content URI, so the app reads real image
    // bytes when it opens the picture.
    Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    Shadows.shadowOf(page.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
    Shadows.shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
    AppRun.waitUntil("the upload", () -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
    String avatar = AccountUtil.getAvatarUrl();
    assertTrue(avatar, backend.store.files.containsKey(avatar.replaceFirst("http://[^/]*", "")));
    assertTrue(backend.store.userField("reader", "avatar", null).equals(avatar));
  }

  @Test public void signingOutForgetsTheAccountAndTheMenuOffersSignInAgain() throws Exception {
    AppRun.backend();
    HomeActivity home = (HomeActivity) AppRun.home();
    AppRun.signIn(home, "reader", "secret");
    // Confirms sign-in stored the account first, so the nulls after signing out show a real
    // change.
    assertEquals("u1", AccountUtil.getUserId());
    assertEquals("读者小王", AccountUtil.getScreenName());
    assertEquals("120", AccountUtil.getExp());
    Activity page = openPersonalPage(home);
    AppRun.view(page, R.id.right_button).performClick();
    assertTrue(page.isFinishing());
    assertNull(AccountUtil.getUserId());
    assertNull(AccountUtil.getScreenName());
    assertNull(AccountUtil.getExp());
    assertNull(AccountUtil.getAvatarUrl());
    // Returns to the home screen so its side menu shows the signed-out rows.
    AppRun.back(home, page);
    assertEquals(View.VISIBLE, AppRun.view(home, R.id.unlogin_layout).getVisibility());
    assertEquals(View.GONE, AppRun.view(home, R.id.logged_layout).getVisibility());
  }

  /** Clicks the visible row of a list or grid that shows the text. */
  static void tap(Activity a, String text) {
    // Waits for the text first so the lists have rows. Only visible lists and their attached
    // children are searched, so a row scrolled out of view isn't found. The position comes from
    // getPositionForView because a child's index differs from its adapter position once the list
    // scrolls. The first match wins, and an AssertionError ends the test when none shows the text.
    AppRun.waitForText(a, text);
    for (AbsListView list : views(a.getWindow().getDecorView(), AbsListView.class, new ArrayList<>())) {
      for (int i = 0; i < list.getChildCount(); i++) {
        if (AppRun.texts(list.getChildAt(i)).contains(text)) {
          int pos = list.getPositionForView(list.getChildAt(i));
          list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
          return;
        }
      }
    }
    throw new AssertionError("no row " + text);
  }

  /**
   * Depth-first, in layout order, adding to out and returning it. A view that isn't VISIBLE is
   * skipped together with its whole subtree.
   */
  static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
    if (v.getVisibility() != View.VISIBLE) return out;
    if (type.isInstance(v)) out.add(type.cast(v));
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
    return out;
  }

  @Test public void aCommentAuthorsPageShowsTheirTimeline() throws Exception {
    Backend backend = AppRun.backend();
    String article = backend.store.publish("s1", "新品发布会", "内容");
    comment("u2", article, "值得一看");
    Activity home = AppRun.home();
    tap(home, "科技前沿");
    Activity list = AppRun.follow();
    tap(list, "新品发布会");
    Activity reader = AppRun.follow();
    AppRun.view(reader, R.id.comment_layout).performClick();
    Activity comments = AppRun.follow();
    AppRun.waitForText(comments, "值得一看");
    // Takes the first visible view with the avatar id; get() throws when the comments screen shows
    // none.
    views(comments.getWindow().getDecorView(), View.class, new ArrayList<>()).stream()
        .filter(v -> v.getId() == R.id.author_avatar).findFirst().get().performClick();
    Activity user = AppRun.follow();
    assertTrue(user instanceof UserHomePageActivity);
    AppRun.waitForText(user, "编辑老李");
    AppRun.waitForText(user, "评论了");
    AppRun.waitForText(user, "新品发布会");
  }
}
