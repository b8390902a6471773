/*
 * Tests favourite tags and favourite search. In the reader, the tag dialog limits the name length,
 * saves the tag to the signed-in user and lists it checked the next time. Favourites added through
 * FavoriteApi are then found by keyword and by tag on phone and tablet layouts. The last test
 * calls ByteLengthInputFilter directly to show how names are cut. Shared helpers come from
 * FavoritesTest.
 */
package com.peldevo.pad.favorites;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.ByteLengthInputFilter;
import com.peldevo.pad.activity.DetailMobileActivity;
import com.peldevo.pad.activity.FavTagPadActivity;
import com.peldevo.pad.adapter.FavTagAdapter;
import com.peldevo.pad.api.FavoriteApi;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.FavTag;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Tagging an article in the reader, and finding favourites by keyword and by tag. */
@RunWith(PadTestRunner.class)
public class FavTagsTest {

  /**
   * Opens the reader's more menu, picks the tag entry and returns the newest dialog, the tag
   * dialog.
   */
  static Dialog tagDialog(Activity detail) {
    AppRun.view(detail, R.id.more_btn).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.menu_label).performClick();
    AppRun.idle();
    return ShadowDialog.getLatestDialog();
  }

  @Test public void aTagGivenInTheReaderIsKeptAndShownNextTime() throws Exception {
    Backend backend = AppRun.backend();
    ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Reports a connected Wi-Fi network to the app.
    Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    Activity home = AppRun.home();
    AppRun.signIn(home, "reader", "secret");
    ListView list = FavoritesTest.list(home);
    AppRun.waitUntil("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
    Activity detail = FavoritesTest.open(home, list, 0);

    Dialog dialog = tagDialog(detail);
    EditText name = dialog.findViewById(R.id.new_tag);
    name.setText("科技新闻科技新闻科技新闻");
    // Twelve wide characters are 24 bytes, so the filter keeps the first ten (20 bytes).
    assertEquals("科技新闻科技新闻科技", name.getText().toString());
    dialog.findViewById(R.id.ok).performClick();
    String saved = AppRun.app().getString(R.string.fav_tag_success);
    AppRun.waitUntil("the saved tag", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
    // The saved tag must reach the user record in the backend.
    assertTrue(String.valueOf(((Map<String, ?>) backend.store.users).get("reader")).contains("科技新闻科技新闻科技"));

    ListView tags = tagDialog(detail).findViewById(R.id.tag_list);
    AppRun.waitUntil("the tag list", () -> tags.getAdapter() != null && tags.getAdapter().getCount() > 0);
    assertEquals("科技新闻科技新闻科技", ((FavTag) tags.getAdapter().getItem(0)).getTagName());
    // Reopened, the dialog lists the saved tag first and checked for this article.
    assertTrue(tags.isItemChecked(0));
  }

  @Test public void favouritesAreFoundByKeywordAndByTag() throws Exception {
    Backend backend = AppRun.backend();
    Activity home = AppRun.home();
    AppRun.signIn(home, "reader", "secret");
    // Two different articles, at positions 0 and 5, so a search can tell them apart.
    Item found = FavoritesTest.item(backend, 0), tagged = FavoritesTest.item(backend, 5);
    FavoriteApi.addFavorite(found);
    FavoriteApi.addFavorite(tagged);
    AppRun.waitUntil("two favourites", () -> FavoritesTest.state("item_id", tagged.getItemId()) == 1 && FavoritesTest.state("item_id", found.getItemId()) == 1);
    // Tags only the second favourite, so the tag search below must return it alone.
    assertTrue(FavoriteApi.updateFavTags("读书", tagged.getItemId()));

    Activity favs = FavoritesTest.favorites(home);
    AppRun.waitForText(favs, tagged.getArticleTitle());
    AppRun.view(favs, R.id.right_button).performClick();
    Activity search = AppRun.follow();
    ((EditText) AppRun.view(search, R.id.search_edittext)).setText(found.getArticleTitle());
    AppRun.view(search, R.id.btn_search).performClick();
    AppRun.waitForText(search, "关键字：" + found.getArticleTitle());
    ListView results = FavoritesTest.list(search, R.id.fav_list);
    // Exactly one result once the list's headers and footers are counted out.
    AppRun.waitUntil("the result", () -> results.getAdapter().getCount() == 1 + results.getHeaderViewsCount() + results.getFooterViewsCount());
    assertEquals(found.getArticleTitle(), FavoritesTest.title(results, 0));
    Activity detail = FavoritesTest.open(search, results, 0);
    assertTrue(detail instanceof DetailMobileActivity);
    // The reader opened from the results shows the favourite star.
    assertEquals(R.drawable.btn_fav, FavoritesTest.star(detail));
    detail.onBackPressed();
    AppRun.back(search, detail);

    // Back inside the search screen returns from the results to its tag list.
    search.onBackPressed();
    ListView tags = AppRun.view(search, R.id.fav_tag_list);
    FavTagAdapter adapter = (FavTagAdapter) tags.getAdapter();
    int row = 0;
    // Finds the row of the tag given above.
    while (!adapter.getTag(row).getTagName().equals("读书")) {
      row++;
    }
    tags.performItemClick(adapter.getView(row, null, tags), row, row);
    AppRun.waitForText(search, "标签：读书");
    AppRun.waitForText(search, tagged.getArticleTitle());
    // The untagged favourite must not be in the tag's results.
    assertFalse(AppRun.texts(search).contains(found.getArticleTitle()));
  }

  @Config(qualifiers = "xlarge-land")
  @Test public void tabletSearchShowsTheFoundFavouritesInTheGrid() throws Exception {
    Backend backend = AppRun.backend();
    FavoritesTest.signIn("reader", "secret");
    Item found = FavoritesTest.item(backend, 0), other = FavoritesTest.item(backend, 5);
    FavoriteApi.addFavorite(found);
    FavoriteApi.addFavorite(other);
    AppRun.waitUntil("two favourites", () -> FavoritesTest.state("item_id", found.getItemId()) == 1 && FavoritesTest.state("item_id", other.getItemId()) == 1);
    Activity home = AppRun.home();
    AppRun.view(home, R.id.home_favorite).performClick();
    AppRun.waitForText(home, other.getArticleTitle());
    AppRun.view(home, R.id.more_search).performClick();
    Activity search = AppRun.follow();
    assertTrue(search instanceof FavTagPadActivity);
    ((EditText) AppRun.view(search, R.id.search_edittext)).setText(found.getArticleTitle());
    AppRun.view(search, R.id.btn_search).performClick();
    // On tablets the search screen closes itself, and the home grid then shows only the found
    // favourite, on page 1 of 1.
    AppRun.waitUntil("the search", search::isFinishing);
    AppRun.back(home, search);
    AppRun.waitUntil("the found favourite alone", () -> !AppRun.texts(home).contains(other.getArticleTitle()));
    assertTrue(AppRun.texts(home).contains(found.getArticleTitle()));
    assertEquals("1/1", ((TextView) AppRun.view(home, R.id.page_num)).getText().toString());
  }

  @Test public void newTagNamesAreCutAtTwentyBytesCountingWideCharactersAsTwo() {
    ByteLengthInputFilter filter = new ByteLengthInputFilter();
    // 16 bytes present + a, b (1 each) + the wide character (2) = 20, so all fits.
    assertEquals("ab中", filter.filter("ab中", 0, 3, new SpannableStringBuilder("abcdefghijklmnop"), 16, 16).toString());
    // With 17 bytes present, a and b bring 19 and the wide character would make 21, so it is
    // dropped.
    assertEquals("ab", filter.filter("ab中", 0, 3, new SpannableStringBuilder("abcdefghijklmnopq"), 17, 17).toString());
    // Ten wide characters already take 20 bytes, so nothing more is accepted.
    assertEquals("", filter.filter("a", 0, 1, new SpannableStringBuilder("中文中文中文中文中文"), 20, 20).toString());
    // At 19 bytes the accented letter still fits, so it counts as one byte, not two.
    assertEquals("é", filter.filter("é", 0, 1, new SpannableStringBuilder("abcdefghijklmnopqrs"), 19, 19).toString());
  }
}
