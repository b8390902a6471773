/*
 * Covers both searches. The centre's catalogue search is tried through a keyword chip, paging with
 * the more row, and a search with no result. The user search is reached through the "other"
 * entry's social network sources. search() types the keyword, clicks the search button and lets
 * the app idle.
 */
package com.peldevo.pad.subscription;

import static com.peldevo.pad.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Searching the catalogue (the centre's search) and the social networks' users (the search screen). */
@RunWith(PadTestRunner.class)
public class SearchTest {

  @Test public void keywordChipSearchesAndOpensThePreview() throws Exception {
    backend();
    Activity centre = Sub.centre(home());
    view(centre, R.id.search_edittext).performClick();
    idle();
    waitForText(centre, "足球");
    ViewGroup chips = view(centre, R.id.keyword_layout);
    // The chip at index 1 runs its keyword's search, which must find 足球天地.
    chips.getChildAt(1).findViewById(R.id.keyword_item_btn).performClick();
    waitForText(centre, "足球天地");
    ListView results = view(centre, R.id.section_list);
    Sub.tap(results, 0);
    Activity preview = follow();
    waitForText(preview, "联赛、杯赛与转会消息");
  }

  @Test public void moreLoadsTheNextPageUntilAShortOne() throws Exception {
    Sub.addSections(backend(), 30, "测试频道");
    Activity centre = Sub.centre(home());
    view(centre, R.id.search_edittext).performClick();
    idle();
    search(centre, "测试频道");
    ListView results = view(centre, R.id.section_list);
    // The adapter counts run one above the matches: the 30 added sections give 26 after the first
    // page and 31 after the second, shorter one, after which the more row is gone.
    waitUntil("the first page", () -> results.getAdapter().getCount() == 26);
    View more = view(centre, R.id.footer_view_layout);
    assertEquals(View.VISIBLE, more.getVisibility());
    more.performClick();
    waitUntil("the second page", () -> results.getAdapter().getCount() == 31);
    assertEquals(View.GONE, more.getVisibility());
  }

  @Test public void noResultShowsTheEmptyStateAndSaysSo() throws Exception {
    backend();
    Activity centre = Sub.centre(home());
    view(centre, R.id.search_edittext).performClick();
    idle();
    // after a search that found something
    search(centre, "足球");
    waitForText(centre, "足球天地");
    // The toast must name the keyword that found nothing, and the empty view must be visible.
    search(centre, "没有这个词");
    waitUntil("the answer", () -> ShortToastHolds("没有这个词"));
    assertEquals(View.VISIBLE, view(centre, R.id.search_empty_view).getVisibility());
  }

  @Test public void weiboUsersAreFoundAfterBindingTheAccount() throws Exception {
    backend();
    Activity centre = Sub.centre(home());
    ListView tags = view(centre, R.id.subscription_center_list);
    Sub.tap(tags, tags.getAdapter().getCount() - 1);
    Activity other = follow();
    waitForText(other, "订阅微博、QQ空间");
    // Row 1 of the other page opens the sources screen, and that screen's first entry opens the
    // user search.
    Sub.tap((ListView) view(other, R.id.subscription_center_list), 1);
    Activity sources = follow();
    Sub.tap((ListView) view(sources, R.id.xg_listview), 0);
    Activity search = follow();
    search(search, "读者");
    waitForText(search, "读者小王");
  }

  static boolean ShortToastHolds(String text) {
    // getTextOfLatestToast is null before any toast, so the check stays false until one is shown.
    return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text);
  }

  static void search(Activity a, String keyword) {
    // The box and the button are looked up on the given activity, which must have both.
    EditText box = (EditText) a.findViewById(R.id.search_edittext);
    box.setText(keyword);
    view(a, R.id.btn_search).performClick();
    idle();
  }
}
