/*
 * Tests the tablet section grid. Where needed, the backend is given extra back-dated articles; the
 * home row 科技前沿 is tapped to open ItemGridActivity. The tests check the page label, loading older
 * pages past the last one, refresh, and opening the pad reader from a box. swipeLeft replays a
 * finger drag and then steps the pager's scroll until it holds still, since the pager changes page
 * only after settling; ReaderTest also uses it.
 */
package com.peldevo.pad.reading;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The paged article boxes of a section on a tablet (ItemGridActivity), opened from the home. */
@RunWith(PadTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ItemGridTest {

  /** Swipes a finger from right to left across the pager, as turning to the next page. */
  public static void swipeLeft(ViewPager v) {
    long t = SystemClock.uptimeMillis();
    // The drag starts at 80% of the width, and each of ten moves 20 ms apart goes a further 6%
    // left, reaching 20%; the lift at 220 ms is at that same point.
    float y = v.getHeight() / 2f, x = v.getWidth() * 0.8f;
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 10; i++) {
      v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - v.getWidth() * 0.06f * i, y, 0));
    }
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - v.getWidth() * 0.6f, y, 0));
    int[] last = {-1}, still = {0};
    // Robolectric draws no frames, so the pager's scroll is stepped as each frame would, 100 ms apart, until it
    // has held still past the longest settle (600 ms): only then does the pager end it and show the new page.
    AppRun.waitUntil("the page to settle", () -> {
      v.computeScroll();
      // The assignment inside the comparison checks the previous scroll against the new one and
      // stores the new one; any movement resets the count to 0.
      still[0] = last[0] == (last[0] = v.getScrollX()) ? still[0] + 1 : 0;
      // Seven unchanged steps in a row are needed, 700 ms at a step each, just past the longest
      // settle.
      return still[0] > 6;
    });
  }

  static String pageNum(Activity grid) {
    return ((TextView) AppRun.view(grid, R.id.page_num)).getText().toString();
  }

  @Test public void pagesTurnAndLoadOlderPastTheEnd() throws Exception {
    Backend backend = AppRun.backend();
    for (int i = 1; i <= 20; i++) {
      // Twenty articles dated one to twenty days back give the section older articles to page
      // into.
      backend.store.publish("s1", "旧闻" + i, "", backend.store.now() - 86400L * i);
    }
    Activity home = AppRun.home();
    ItemListTest.tapRow(home, "科技前沿");
    Activity grid = AppRun.follow();
    assertEquals("ItemGridActivity", grid.getClass().getSimpleName());
    AppRun.waitForText(grid, "科技前沿：关于芯片的最新消息");
    String first = pageNum(grid);
    assertTrue(first, first.startsWith("1/"));
    // The label reads 1/N; substring(2) takes N, skipping the two characters of 1/.
    int pages = Integer.parseInt(first.substring(2));
    ViewPager pager = AppRun.view(grid, R.id.paged_view);
    for (int i = 1; i < pages; i++) {
      swipeLeft(pager);
    }
    assertEquals(pages + "/" + pages, pageNum(grid));
    // A swipe on the last page asks for more; the total changes once the older articles arrive,
    // and the next swipe lands on page pages + 1.
    swipeLeft(pager);
    AppRun.waitUntil("more pages", () -> !pageNum(grid).endsWith("/" + pages));
    swipeLeft(pager);
    assertTrue(pageNum(grid), pageNum(grid).startsWith((pages + 1) + "/"));
    // Waits for one of the back-dated articles to appear in the grid.
    AppRun.waitForText(grid, "旧闻14");
  }

  @Test public void refreshShowsNewArticles() throws Exception {
    Backend backend = AppRun.backend();
    Activity home = AppRun.home();
    ItemListTest.tapRow(home, "科技前沿");
    Activity grid = AppRun.follow();
    AppRun.waitForText(grid, "科技前沿：关于芯片的最新消息");
    backend.store.publish("s1", "科技前沿：刚刚发布的消息", "<p>新</p>");
    AppRun.view(grid, R.id.refresh_view).performClick();
    AppRun.waitForText(grid, "科技前沿：刚刚发布的消息");
    assertTrue(pageNum(grid).startsWith("1/"));
  }

  @Test public void boxOpensPadReaderAndALikeAfterASwipeGoesToTheNewArticle() throws Exception {
    Backend backend = AppRun.backend();
    Activity home = AppRun.home();
    ItemListTest.tapRow(home, "科技前沿");
    Activity grid = AppRun.follow();
    AppRun.waitForText(grid, "科技前沿：关于人工智能的最新消息");
    // The box is found by its title text, then the walk climbs to the first clickable ancestor.
    View box = box(grid.getWindow().getDecorView(), "科技前沿：关于人工智能的最新消息");
    while (!box.isClickable()) box = (View) box.getParent();
    box.performClick();
    Activity reader = AppRun.follow();
    assertEquals("DetailPadActivity", reader.getClass().getSimpleName());
    assertTrue(ReaderTest.page(reader).contains("科技前沿：关于人工智能的最新消息"));
    swipeLeft(AppRun.view(reader, R.id.paged_view));
    assertTrue(ReaderTest.page(reader).contains("科技前沿：关于开源软件的最新消息"));
    // getItem gives the article shown after the swipe, so the like is checked on that article's
    // id.
    String id = ((com.peldevo.pad.activity.DetailActivity) reader).getItem().getItemId();
    // topIt is called on the page's script bridge as the article's script would call it; the wait
    // then reads likeNum 1 from the server's copy of that article.
    ReaderTest.xg(reader).topIt();
    AppRun.waitUntil("the like on the server", () -> ((java.util.Map<?, ?>) backend.store.itemsById).get(id).toString().contains("\"likeNum\":1"));
  }

  private static View box(View v, String text) {
    // Searches depth-first the same way as FavoritesPadTest.text: the view first, then its
    // children in order.
    if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = box(((ViewGroup) v).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
