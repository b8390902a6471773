/*
 * Runs the tablet favourites flow under Robolectric in an extra-large landscape configuration.
 * Twelve favourites are stored directly through FavoriteApi, and the test waits until the first
 * and last have local rows in state 2. It then opens the favourites from the home, checks that the
 * pager's page label goes from 1/2 to 2/2, and taps the oldest article's cell to reach
 * DetailPadActivity with a filled star. The item and state helpers come from FavoritesTest, and
 * text is the depth-first search used to find the cell.
 */
package com.peldevo.pad.favorites;

import static com.peldevo.pad.favorites.FavoritesTest.item;
import static com.peldevo.pad.favorites.FavoritesTest.state;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.DetailPadActivity;
import com.peldevo.pad.api.FavoriteApi;
import com.peldevo.pad.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The tablet's favourites: a paged grid over the home (FavGridFragment). */
@RunWith(PadTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class FavoritesPadTest {
  @Test public void tabletFavouritesArePagedOverTheHomeAndOpenTheReader() throws Exception {
    Backend backend = AppRun.backend();
    for (int n = 0; n < 12; n++) {
      FavoriteApi.addFavorite(item(backend, n));
    }
    Item newest = item(backend, 11), oldest = item(backend, 0);
    // Only the newest and oldest rows are polled, for state 2, the pending state that
    // FavoritesTest waits for when no account is signed in.
    AppRun.waitUntil("the favourites", () -> state("item_id", newest.getItemId()) == 2 && state("item_id", oldest.getItemId()) == 2);
    Activity home = AppRun.home();
    AppRun.view(home, R.id.home_favorite).performClick();
    AppRun.waitForText(home, newest.getArticleTitle());
    TextView page = AppRun.view(home, R.id.page_num);
    // Twelve favourites fill two pages, so the label reads 1/2 while the first page shows.
    assertEquals("1/2", page.getText().toString());
    ViewPager pager = AppRun.view(home, R.id.paged_view);
    // Jumping without animation and then idling updates the page label without stepping a scroll.
    pager.setCurrentItem(1, false);
    AppRun.idle();
    assertEquals("2/2", page.getText().toString());

    View cell = text(pager, oldest.getArticleTitle());
    // The matched text view has no click listener itself, so the walk climbs its parents until it
    // reaches the first one that has a listener, the grid cell.
    while (!cell.hasOnClickListeners()) {
      cell = (View) cell.getParent();
    }
    cell.performClick();
    Activity detail = AppRun.follow();
    assertTrue(detail instanceof DetailPadActivity);
    ImageView star = AppRun.view(detail, R.id.favorite_btn);
    // The resource the star's drawable was created from tells a favourite (btn_fav) from a
    // non-favourite (btn_unfav).
    assertEquals(R.drawable.btn_fav, Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());
  }

  /** The text view under root showing the text, or null. */
  static View text(View root, String text) {
    // Searches depth-first in pre-order: the root is tested before its children, the first match
    // in child order wins, and text is compared exactly after toString.
    if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
      return root;
    }
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      View found = text(((ViewGroup) root).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
