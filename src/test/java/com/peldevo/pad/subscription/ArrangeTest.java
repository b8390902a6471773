/*
 * Removes and reorders subscribed sections, once in the section manager and once on the home grid.
 * After each step it checks the order of the home's titles, on the home and again after restart().
 * restart() finishes the home and calls SectionManager.release() before a new home starts.
 */
package com.peldevo.pad.subscription;

import static com.peldevo.pad.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Arranging the subscribed sections: the section manager and the home grid; the order outlives a restart. */
@RunWith(PadTestRunner.class)
public class ArrangeTest {

  /**
   * order() keeps only the texts among these titles, in the screen's order, so other labels and
   * the array's own order play no part in the comparisons.
   */
  static final String[] HOME = {"今日热点", "所有文章", "科技前沿", "市场观察", "足球天地", "美食日记"};

  /** The order of the given titles as the screen shows them. */
  static List<String> order(Activity a) {
    List<String> shown = texts(a);
    shown.retainAll(List.of(HOME));
    return shown;
  }

  static void touch(View v, int action, float x, float y) {
    // Down time and event time are both now, the coordinates are relative to the view, and idle()
    // runs what the event scheduled before the next call.
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    idle();
  }

  static Activity restart(Activity home) throws Exception {
    home.finish();
    SectionManager.release();
    Activity again = home();
    waitForText(again, "今日热点");
    return again;
  }

  @Test public void sectionManagerRemovesAndReordersAndTheOrderIsKept() throws Exception {
    backend();
    Activity home = home();
    waitForText(home, "美食日记");
    Shadows.shadowOf(home).clickMenuItem(R.id.menu_section_manage);
    Activity manage = follow();
    // The manager opens with a guide over it, which must be clicked away before the list
    // underneath is used.
    Activity guide = follow();
    view(guide, R.id.guide).performClick();
    assertTrue(guide.isFinishing());
    ListView list = view(manage, R.id.section_drag_opr_list);
    CatalogueTest.row(list, "足球天地").findViewById(R.id.section_delete).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(List.of("今日热点", "所有文章", "科技前沿", "市场观察", "美食日记"), order(manage));

    View row = CatalogueTest.row(list, "美食日记"), handle = row.findViewById(R.id.drag_layout);
    // x is the middle of the handle and y the middle of the row. If the five rows are h tall from
    // the list's top, 美食日记 starts at 4.5h and moves to 2.5h, inside the third row, so it lands at
    // index 2.
    float x = handle.getLeft() + handle.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
    touch(list, MotionEvent.ACTION_DOWN, x, y);
    touch(list, MotionEvent.ACTION_MOVE, x, y - 2 * row.getHeight());
    touch(list, MotionEvent.ACTION_UP, x, y - 2 * row.getHeight());
    assertEquals(List.of("今日热点", "所有文章", "美食日记", "科技前沿", "市场观察"), order(manage));

    Sub.back(manage, home);
    assertEquals(List.of("今日热点", "所有文章", "美食日记", "科技前沿", "市场观察"), order(home));
    assertEquals(List.of("今日热点", "所有文章", "美食日记", "科技前沿", "市场观察"), order(restart(home)));
  }

  @Test public void homeGridLongPressRemovesAndDragMovesAndTheOrderIsKept() throws Exception {
    backend();
    Activity home = home();
    waitForText(home, "美食日记");
    GridView grid = view(home, android.R.id.list);
    longPress(grid, "市场观察");
    // Item 1 of the long-press menu removes the section; item 0 is picked before the drag that
    // follows.
    pick(1);
    assertFalse(order(home).contains("市场观察"));

    longPress(grid, "美食日记");
    pick(0);
    View from = CatalogueTest.row(grid, "美食日记"), to = CatalogueTest.row(grid, "科技前沿");
    touch(grid, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5);
    touch(grid, MotionEvent.ACTION_MOVE, from.getLeft() + 40, from.getTop() + 40);
    // Dropping 美食日记 on 科技前沿's cell takes that place, so 今日热点, 所有文章, 科技前沿, 足球天地, 美食日记 becomes 今日热点,
    // 所有文章, 美食日记, 科技前沿, 足球天地.
    touch(grid, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5);
    touch(grid, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5);
    home.onBackPressed();
    idle();
    assertEquals(List.of("今日热点", "所有文章", "美食日记", "科技前沿", "足球天地"), order(home));
    assertEquals(List.of("今日热点", "所有文章", "美食日记", "科技前沿", "足球天地"), order(restart(home)));
  }

  static void longPress(GridView grid, String title) {
    View cell = CatalogueTest.row(grid, title);
    int position = grid.getPositionForView(cell);
    // the press is taken, so lifting the finger opens no list on top of the menu
    assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, position));
    idle();
  }

  static void pick(int item) {
    AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
    menu.getListView().performItemClick(null, item, item);
    idle();
  }
}
