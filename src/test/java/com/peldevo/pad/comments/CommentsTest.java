/*
 * Tests the comment screen reached from the article reader. up() finds the article's id in the
 * backend, and call() posts forms to the backend as another client would. seed() uses call() to
 * place comments and likes before the app opens the screen. Navigation helpers tap through home,
 * section and article, and rows() and summary() read the comment list back from its adapter as
 * text.
 */
package com.peldevo.pad.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.CommentActivity;
import com.peldevo.pad.activity.RegisterAccountActivity;
import com.peldevo.pad.model.Comment;
import com.peldevo.widgets.DragGridView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Comments of an article, from the reader's comment button: reading, paging, posting, replying, liking, counts. */
@RunWith(PadTestRunner.class)
public class CommentsTest {
  /**
   * The section name tapped on the home grid and the title of the article whose comments are
   * tested.
   */
  static final String SECTION = "科技前沿", TITLE = "科技前沿：关于人工智能的最新消息";
  Backend backend;
  String article;

  void up() throws Exception {
    backend = AppRun.backend();
    // the store's JSON classes are the test class path's, not the app's: only strings cross
    for (java.util.Map.Entry<String, ?> e : ((java.util.Map<String, ?>) backend.store.itemsById).entrySet()) if (e.getValue().toString().contains(TITLE)) article = e.getKey();
  }

  /** Posts to the backend stand-in as another client would; returns its answer. */
  static JSONObject call(String path, String... params) throws Exception {
    StringBuilder form = new StringBuilder();
    // Params are name/value pairs, so their count must be even. Values are URL-encoded:
    // ("a","1","b","x y") gives a=1&b=x+y.
    for (int i = 0; i < params.length; i += 2) form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
    HttpURLConnection c = (HttpURLConnection) new URL("http://api.newsreader.example/i/" + path).openConnection();
    c.setDoOutput(true);
    try (OutputStream out = c.getOutputStream()) { out.write(form.toString().getBytes(StandardCharsets.UTF_8)); }
    return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
  }

  /** The editor comments the article; likes come from as many other devices. Returns the comment id. */
  String seed(String text, int likes) throws Exception {
    String id = call("statuses/comment.json", "xianguoaccount", "u2", "status_id", article, "status", text).getString("id");
    // Each like is sent with its own udid, device0, device1 and so on, so the backend counts them
    // as separate likes.
    for (int i = 0; i < likes; i++) call("statuses/support.json", "item_id", article, "status_id", id, "flag", "3", "udid", "device" + i);
    return id;
  }

  static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
    // An invisible view is skipped with all its children, so only what is shown is searched, depth
    // first.
    if (v.getVisibility() != View.VISIBLE) return out;
    if (type.isInstance(v)) out.add(type.cast(v));
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
    return out;
  }

  /** Clicks the visible row of a list (grid) that shows the text. */
  static void tap(Activity a, Class<? extends AbsListView> type, String text) {
    AppRun.waitForText(a, text);
    // The item click goes through the list's own position and item id, as a real tap on that row
    // would.
    for (AbsListView list : all(a.getWindow().getDecorView(), type, new ArrayList<>())) {
      for (int i = 0; i < list.getChildCount(); i++) {
        View row = list.getChildAt(i);
        if (AppRun.texts(row).contains(text)) {
          int pos = list.getPositionForView(row);
          list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
          return;
        }
      }
    }
    // Reached only if no visible list row holds the text after it appeared.
    throw new AssertionError("no row " + text);
  }

  /** From the app's start: home, the section, the article, its comment button. */
  Activity reader(Activity home) throws Exception {
    tap(home, DragGridView.class, SECTION);
    Activity list = AppRun.follow();
    tap(list, ListView.class, TITLE);
    return AppRun.follow();
  }

  CommentActivity comments(Activity home) throws Exception {
    Activity reader = reader(home);
    AppRun.view(reader, R.id.comment_layout).performClick();
    CommentActivity comments = (CommentActivity) AppRun.follow();
    // Passes once the loading indicator is hidden or rows have arrived, so an empty list also ends
    // the wait.
    AppRun.waitUntil("the comments", () -> AppRun.view(comments, R.id.empty_progress).getVisibility() != View.VISIBLE || rows(comments).size() > 0);
    return comments;
  }

  static ListView list(Activity a) {
    return AppRun.view(a, android.R.id.list);
  }

  /** The comments the list holds ("more" rows included), in order. */
  static List<Comment> rows(Activity a) {
    ListView list = list(a);
    List<Comment> out = new ArrayList<>();
    // Adapter items up to the footers; an unset adapter gives an empty list.
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) out.add((Comment) list.getAdapter().getItem(i));
    return out;
  }

  static String summary(Activity a) {
    StringBuilder s = new StringBuilder();
    // Each row becomes H: or N: plus its text, with "more" for the expand row; for example "H:a
    // N:a N:b".
    for (Comment c : rows(a)) s.append(c.isHot() ? "H:" : "N:").append("more".equals(c.getCommentId()) ? "more" : c.getContent()).append(' ');
    return s.toString().trim();
  }

  @Test public void readsHotAndLatestCommentsUnderTheirHeaders() throws Exception {
    up();
    seed("第一条评论", 0);
    seed("说得好", 2);
    CommentActivity a = comments(AppRun.home());
    AppRun.waitForText(a, "热门评论");
    // The liked comment shows both as hot and in the latest list, and the latest list runs newest
    // first.
    assertEquals("H:说得好 N:说得好 N:第一条评论", summary(a));
    List<String> texts = AppRun.texts(a);
    assertTrue(texts.toString(), texts.containsAll(List.of("最新评论", "编辑老李", "刚刚", "2")));
  }

  @Test public void anArticleWithoutCommentsShowsTheEmptyText() throws Exception {
    up();
    AppRun.waitForText(comments(AppRun.home()), "暂无评论");
  }
  @Test public void moreLoadsTheNextPagesUntilTheCursorIsEmpty() throws Exception {
    up();
    // 25 comments, the first four with one like each, so there are four hot comments and 25 latest
    // ones.
    for (int i = 1; i <= 25; i++) seed("评论" + i, i <= 4 ? 1 : 0);
    CommentActivity a = comments(AppRun.home());
    // hot: 3 of the 4 liked and a "more" row (ctype 2); latest: 20 of 25 and the footer (ctype 1)
    ListView list = list(a);
    View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    // 3 hot + 1 more row + 20 latest = 24 rows on the first page.
    AppRun.waitUntil("the first page", () -> rows(a).size() == 3 + 1 + 20);
    assertEquals("查看更多评论", AppRun.texts(footer).get(0));
    assertEquals("more", rows(a).get(3).getCommentId());
    footer.performClick();
    // After the footer, all 25 latest show (29 rows), with the oldest last, and the footer is
    // hidden.
    AppRun.waitUntil("the second page", () -> rows(a).size() == 3 + 1 + 25);
    assertTrue(summary(a).endsWith("N:评论2 N:评论1"));
    assertEquals(View.GONE, footer.getVisibility());
    // Clicking the more row at position 3 replaces it with the fourth hot comment: 4 hot + 25
    // latest = 29 rows.
    list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
    AppRun.waitUntil("the last hot one in place of the row", () -> summary(a).startsWith("H:评论4 H:评论3 H:评论2 H:评论1 N:评论25"));
    assertEquals(4 + 25, rows(a).size());
  }

  @Test public void signedInTheCommentIsPostedAndShownOnTop() throws Exception {
    up();
    seed("旧评论", 0);
    Activity home = AppRun.home();
    AppRun.signIn(home, "reader", "secret");
    CommentActivity a = comments(home);
    Button send = AppRun.view(a, R.id.comment_send);
    EditText input = AppRun.view(a, R.id.comment_content);
    // Send starts disabled because the input is empty.
    assertFalse("nothing to send yet", send.isEnabled());
    AppRun.view(a, R.id.comment_content_top).performClick();
    input.setText("我的看法");
    send.performClick();
    // The new comment goes on top of the list, the input is cleared, and the backend's count rises
    // to 2.
    AppRun.waitUntil("the new comment", () -> summary(a).equals("N:我的看法 N:旧评论"));
    AppRun.waitForText(a, "读者小王");
    assertEquals("", input.getText().toString());
    assertEquals(2, call("comments/counts.json", "status_id", article).getInt("comment_count"));
  }

  @Test public void signedOutTheLoginComesFirst() throws Exception {
    up();
    CommentActivity a = comments(AppRun.home());
    AppRun.waitForText(a, "请登录您的青枫账号");
    // Signed out, the input is disabled and tapping the top area opens registration; after sign-in
    // and return, it is enabled.
    assertFalse(AppRun.view(a, R.id.comment_content).isEnabled());
    AppRun.view(a, R.id.comment_content_top).performClick();
    Activity register = AppRun.follow();
    assertTrue(register instanceof RegisterAccountActivity);
    AppRun.signIn(register, "reader", "secret");
    AppRun.back(a, register);
    AppRun.waitForText(a, "写评论");
    assertTrue(AppRun.view(a, R.id.comment_content).isEnabled());
  }

  @Test public void aReplyNamesTheAuthorAndALikeCountsOnce() throws Exception {
    up();
    seed("好文章", 0);
    Activity home = AppRun.home();
    AppRun.signIn(home, "reader", "secret");
    CommentActivity a = comments(home);
    ListView list = list(a);
    AppRun.waitForText(a, "好文章");
    View row = list.getChildAt(0);
    // Tapping a comment shows a popup; clicking its content fills the input with a reply prefix
    // that names the comment's author.
    list.performItemClick(row, 0, 0);
    PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    popup.getContentView().performClick();
    assertEquals("回复@编辑老李:", ((EditText) AppRun.view(a, R.id.comment_content)).getText().toString());
    // Two likes on the same row: the count stays 1 and the second tap shows the already-liked
    // toast.
    for (int i = 0; i < 2; i++) {
      list.getChildAt(0).findViewById(R.id.top_comment_layout).performClick();
      AppRun.idle();
    }
    assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.top_comment_num)).getText().toString());
    assertEquals("您已顶过！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    // The single like must also reach the backend's stored comment.
    AppRun.waitUntil("the like on the server", () -> backend.store.comments.get(article).toString().contains("\"like_num\":1"));
  }

  @Test public void theReaderShowsTheCommentCount() throws Exception {
    up();
    seed("一", 0);
    seed("二", 0);
    Activity reader = reader(AppRun.home());
    AppRun.waitUntil("the count", () -> "2".equals(((TextView) AppRun.view(reader, R.id.comment_num)).getText().toString()));
  }

  @Test public void theServersErrorIsShownToTheUser() throws Exception {
    up();
    Activity home = AppRun.home();
    AppRun.signIn(home, "reader", "secret");
    CommentActivity a = comments(home);
    EditText input = AppRun.view(a, R.id.comment_content);
    input.setText("同一句话");
    AppRun.view(a, R.id.comment_send).performClick();
    // The first post is done once the input is empty.
    AppRun.waitUntil("the first post", () -> input.getText().length() == 0);
    input.setText("同一句话");
    AppRun.view(a, R.id.comment_send).performClick();
    // A second post with the same text is refused; the backend's message is shown as a toast, the
    // text stays in the input and the list keeps one row.
    AppRun.waitUntil("the error", () -> "发布失败，该内容你已发布过！".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("同一句话", input.getText().toString());
    assertEquals(1, rows(a).size());
  }
  /**
   * Tablet layout: the article is opened from the section's grid, and the reader shows the count
   * on its comment button.
   */
  @Config(qualifiers = "xlarge-land")
  @Test public void theTabletReaderShowsTheCountOnItsCommentButton() throws Exception {
    up();
    seed("一", 0);
    seed("二", 0);
    Activity home = AppRun.home();
    tap(home, AbsListView.class, SECTION);
    Activity grid = AppRun.follow();
    AppRun.waitForText(grid, TITLE);
    View box = null;
    for (TextView t : all(grid.getWindow().getDecorView(), TextView.class, new ArrayList<>())) if (TITLE.equals(t.getText().toString())) box = t;
    while (!box.hasOnClickListeners()) box = (View) box.getParent();
    box.performClick();
    Activity reader = AppRun.follow();
    TextView button = AppRun.view(reader, R.id.comment_btn);
    AppRun.waitUntil("the count", () -> "2".equals(button.getText().toString()));
    // by day the count takes the day colour
    assertEquals(0xffffffff, button.getCurrentTextColor());
  }
}
