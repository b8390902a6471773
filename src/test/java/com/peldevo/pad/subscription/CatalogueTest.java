/*
 * Robolectric tests for the subscription centre. They seed AppRun's backend, open the centre from
 * the home screen through the Sub helpers, tap its rows by position and assert on the texts of
 * each activity that follows. One test runs on a tablet configuration, and one only measures how
 * tag chips wrap in the header layout. The subscribe test runs the services before and after, so
 * the user's section list on the backend can be checked.
 */
package com.peldevo.pad.subscription;

import static com.peldevo.pad.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Browsing the catalogue, and subscribing from it. */
@RunWith(PadTestRunner.class)
public class CatalogueTest {

  @Test public void browseTagsGroupsFiltersRanksAndOther() throws Exception {
    backend();
    Activity centre = Sub.centre(home());
    ListView tags = view(centre, R.id.subscription_center_list);
    // Rows are tapped by adapter position. Position 3 opens a detail list holding both 旅行笔记 and
    // 美食日记.
    Sub.tap(tags, 3);
    Activity detail = follow();
    waitForText(detail, "旅行笔记");
    assertTrue(texts(detail).contains("美食日记"));
    ViewGroup chips = view(detail, R.id.tag_layout);
    // The third chip filters the detail list, so 美食日记 drops out while 旅行笔记 stays.
    chips.getChildAt(2).findViewById(R.id.tag_item_btn).performClick();
    idle();
    assertFalse(texts(detail).contains("美食日记"));
    assertTrue(texts(detail).contains("旅行笔记"));

    Sub.tap(tags, 4);
    Activity rank = follow();
    waitForText(rank, "科技前沿");
    view(rank, R.id.btn_all_rank).performClick();
    idle();
    List<String> all = texts(rank);
    // In the all-ranks order, 美食日记 comes exactly two texts after 旅行笔记, and 科技前沿 is left out.
    assertEquals(all.toString(), all.indexOf("旅行笔记") + 2, all.indexOf("美食日记"));
    assertFalse(all.toString(), all.contains("科技前沿"));

    // The last row, at count minus one, opens a page checked by its social-network binding and
    // account texts.
    Sub.tap(tags, tags.getAdapter().getCount() - 1);
    Activity other = follow();
    waitForText(other, "绑定微博等社交网络");
    assertTrue(texts(other).toString(), texts(other).contains("阅读帐号"));
  }

  /** Two tags that fit the screen but not the padded header take two rows, and the header is tall enough for both. */
  @Test public void tagRowsWrapWithinTheHeadersPadding() {
    ViewGroup header = (ViewGroup) LayoutInflater.from(app()).inflate(R.layout.sub_scription_center_tag_header, null);
    ViewGroup chips = header.findViewById(R.id.tag_layout);
    int screen = app().getResources().getDisplayMetrics().widthPixels;
    for (int i = 0; i < 2; i++) {
      View chip = new View(app());
      // Each chip is half the screen less 2 pixels wide, so both together take the screen width
      // minus 2, e.g. 238 + 238 = 476 on a 480 screen. They would share one row only without the
      // header's padding.
      chip.setMinimumWidth(screen / 2 - 2);
      chip.setMinimumHeight(40);
      chips.addView(chip);
    }
    // Measured at exactly the screen width and any height, then laid out at the measured height,
    // so getTop and getHeight return laid-out values.
    header.measure(MeasureSpec.makeMeasureSpec(screen, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    header.layout(0, 0, screen, header.getMeasuredHeight());
    // The second chip starts a new row at the first row's height of 40, and the chip layout grows
    // to 80 for two rows.
    assertEquals(40, chips.getChildAt(1).getTop());
    assertEquals(80, chips.getHeight());
  }

  /**
   * The xlarge-land qualifier selects the tablet layout. There, picking a tag changes the centre
   * itself rather than starting a new activity, so nothing is followed.
   */
  @Config(qualifiers = "xlarge-land")
  @Test public void tabletShowsTagsAndTheChosenGroupSideBySide() throws Exception {
    backend();
    Activity home = home();
    view(home, R.id.more_tag).performClick();
    Activity centre = follow();
    waitForText(centre, "数码评测");
    ListView tags = view(centre, R.id.subscription_center_list);
    Sub.tap(tags, 1);
    waitForText(centre, "理财课堂");
    assertFalse(texts(centre).contains("数码评测"));
  }

  @Test public void subscribeAndUnsubscribeShowOnTheHomeAndSync() throws Exception {
    Backend backend = backend();
    Activity home = home();
    signIn(home, "reader", "secret");
    Sub.runServices();
    Activity centre = Sub.centre(home);
    // Row 0 opens the list where 数码评测 and 科技前沿 are toggled by their right_image buttons.
    Sub.tap((ListView) view(centre, R.id.subscription_center_list), 0);
    Activity detail = follow();
    waitForText(detail, "数码评测");
    ListView list = view(detail, R.id.subscription_center_list);
    row(list, "数码评测").findViewById(R.id.right_image).performClick();
    row(list, "科技前沿").findViewById(R.id.right_image).performClick();
    // Backs out to the home screen, whose texts must then show the subscription change.
    Sub.back(detail, centre);
    Sub.back(centre, home);
    List<String> shown = texts(home);
    assertTrue(shown.toString(), shown.contains("数码评测"));
    assertFalse(shown.toString(), shown.contains("科技前沿"));
    Sub.runServices();
    // After the sync, the user's record on the backend must name s2 and no longer s1.
    String synced = String.valueOf(backend.store.users.get("reader"));
    assertTrue(synced, synced.contains("\"sectionid\":\"s2\"") && !synced.contains("\"sectionid\":\"s1\""));
  }

  /** The shown row or cell of a list or grid that holds the title. */
  static View row(android.widget.AbsListView list, String title) {
    // Only attached children are searched, so the row must be scrolled into view. The first match
    // wins, and finding none fails with the shown texts.
    for (int i = 0; i < list.getChildCount(); i++) {
      if (texts(list.getChildAt(i)).contains(title)) {
        return list.getChildAt(i);
      }
    }
    throw new AssertionError("no row " + title + " in " + texts(list));
  }
}
