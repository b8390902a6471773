/*
 * Drives favourites end to end under Robolectric against an in-process Backend. Favourites are
 * changed through the reader's star button, through direct FavoriteApi calls, and through
 * FavSyncService started by hand. Each test acts, then polls the local items table with state
 * until the row's is_fav reaches the expected value; signed-in cases also read the user's entry in
 * backend.store.users. The waits treat 2 as a pending add, 3 as a pending removal, 1 as synced,
 * and -1 from state as no row at all. FavoritesPadTest shares the static helpers.
 */
package com.peldevo.pad.favorites;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.manager.FavSyncService;
import com.peldevo.pad.api.AccountApi;
import com.peldevo.pad.api.FavoriteApi;
import com.peldevo.pad.db.ItemDao;
import com.peldevo.pad.db.ItemDatabaseHelper;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.UserInfo;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.HttpUtil;

import com.peldevo.backend.Backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Favourites from the reader, the favourites list and its reader, signed out and signed in. */
@RunWith(PadTestRunner.class)
public class FavoritesTest {
  @Test public void starInTheReaderKeepsTheArticleInTheFavouritesSignedOut() throws Exception {
    AppRun.backend();
    Activity home = AppRun.home();
    ListView list = list(home);
    // The home list loads asynchronously, and the tests open rows 0 to 2, so the wait needs more
    // than two rows.
    AppRun.waitUntil("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
    String title = title(list, 0);
    Activity detail = open(home, list, 0);
    assertEquals(R.drawable.btn_unfav, star(detail));
    AppRun.view(detail, R.id.favorite_btn).performClick();
    assertEquals(R.drawable.btn_fav, star(detail));
    // Signed out, the star only stores the row locally, so the wait is for the pending state 2
    // rather than 1.
    AppRun.waitUntil("the pending favourite", () -> state(title) == 2);
    detail.onBackPressed();
    AppRun.back(home, detail);

    Activity favs = favorites(home);
    AppRun.waitForText(favs, title);
    Activity again = open(favs, list(favs), 0);
    assertEquals(R.drawable.btn_fav, star(again));
    AppRun.view(again, R.id.favorite_btn).performClick();
    assertEquals(R.drawable.btn_unfav, star(again));
    // Unstarring a pending favourite keeps the row, now in state 3, and the favourites screen no
    // longer lists it.
    AppRun.waitUntil("the pending removal", () -> state(title) == 3);
    again.onBackPressed();
    AppRun.back(favs, again);
    favs.onBackPressed();
    AppRun.back(home, favs);
    Activity none = favorites(home);
    // An empty favourites screen shows the no_content string; the next assertion also checks that
    // the title is not shown alongside it.
    AppRun.waitForText(none, AppRun.app().getString(R.string.no_content));
    assertFalse(AppRun.texts(none).contains(title));
  }

  @Test public void starInTheReaderSyncsTheFavouriteSignedIn() throws Exception {
    Backend backend = AppRun.backend();
    Activity home = AppRun.home();
    AppRun.signIn(home, "reader", "secret");
    ListView list = list(home);
    AppRun.waitUntil("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
    // The backend id is looked up by title before opening, so the cloud text can be matched
    // against its quoted status_id entry.
    String title = title(list, 1), id = fav(id(backend, title));
    Activity detail = open(home, list, 1);
    AppRun.view(detail, R.id.favorite_btn).performClick();
    assertEquals(R.drawable.btn_fav, star(detail));
    AppRun.waitUntil("the synced favourite", () -> state(title) == 1);
    assertTrue(cloud(backend, "reader").contains(id));
    detail.onBackPressed();
    AppRun.back(home, detail);

    Activity favs = favorites(home);
    AppRun.waitForText(favs, title);
    Activity again = open(favs, list(favs), 0);
    AppRun.view(again, R.id.favorite_btn).performClick();
    assertEquals(R.drawable.btn_unfav, star(again));
    // Signed in, a removal deletes the local row outright, which state reports as -1.
    AppRun.waitUntil("the synced removal", () -> state(title) == -1);
    assertFalse(cloud(backend, "reader").contains(id));
  }

  @Test public void favouriteStatesSignedOutAreKeptPendingSignedInSynced() throws Exception {
    Backend backend = AppRun.backend();
    Item a = item(backend, 0), b = item(backend, 1);
    FavoriteApi.addFavorite(a);
    AppRun.waitUntil("a pending favourite", () -> state("item_id", a.getItemId()) == 2);
    FavoriteApi.removeFavorite(a);
    AppRun.waitUntil("a pending removal", () -> state("item_id", a.getItemId()) == 3);
    signIn("reader", "secret");
    FavoriteApi.addFavorite(b);
    AppRun.waitUntil("a synced favourite", () -> state("item_id", b.getItemId()) == 1);
    assertTrue(cloud(backend, "reader").contains(fav(b)));
    FavoriteApi.removeFavorite(b);
    AppRun.waitUntil("a synced removal", () -> state("item_id", b.getItemId()) == -1);
    assertFalse(cloud(backend, "reader").contains(fav(b)));
    // an account the server refuses: the favourite waits for the next sync
    UserInfo unknown = new UserInfo();
    unknown.setUserId("u404");
    // Saving this user info replaces the reader account signed in above, so the next add is made
    // under u404.
    AccountUtil.saveUserInfo(unknown);
    FavoriteApi.addFavorite(b);
    AppRun.waitUntil("a refused favourite kept pending", () -> state("item_id", b.getItemId()) == 2);
  }

  @Test public void favouriteSyncSendsPendingChangesAndTakesTheCloudList() throws Exception {
    Backend backend = AppRun.backend();
    signIn("reader", "secret");
    Item added = item(backend, 0), removed = item(backend, 1), cloudOnly = item(backend, 2);
    FavoriteApi.addFavorite(removed);
    FavoriteApi.addFavorite(cloudOnly);
    // Both favourites start synced, so the direct table writes below make the local table and the
    // cloud disagree.
    AppRun.waitUntil("two synced favourites", () -> state("item_id", removed.getItemId()) == 1 && state("item_id", cloudOnly.getItemId()) == 1);
    // changes made while the upload failed, and a favourite only the cloud holds
    ItemDao.saveItem(added, 2, AppRun.app());
    // After these writes, added is a pending add (2), removed is a pending removal (3), and
    // cloudOnly has no local row while the cloud still holds it.
    ItemDao.saveItem(removed, 3, AppRun.app());
    ItemDao.deleteItem(cloudOnly, AppRun.app());

    // Robolectric records started services without running them, so the next started intent is
    // built into a FavSyncService and given one start command by hand.
    ActivityNavigator.startFavSync(AppRun.app(), true);
    Robolectric.buildService(FavSyncService.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    // The expected merge: the pending add is synced (1), the cloud-only favourite is restored
    // locally (1), and the pending removal's row is gone (-1).
    AppRun.waitUntil("the merged list", () -> state("item_id", added.getItemId()) == 1 && state("item_id", cloudOnly.getItemId()) == 1
        && state("item_id", removed.getItemId()) == -1);
    String cloud = cloud(backend, "reader");
    assertTrue(cloud.contains(fav(added)) && cloud.contains(fav(cloudOnly)));
    assertFalse(cloud.contains(fav(removed)));
  }

  @Test public void signingInSyncsTheFavouritesMadeSignedOut() throws Exception {
    Backend backend = AppRun.backend();
    Activity home = AppRun.home();
    ListView list = list(home);
    AppRun.waitUntil("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
    String title = title(list, 2), id = fav(id(backend, title));
    Activity detail = open(home, list, 2);
    AppRun.view(detail, R.id.favorite_btn).performClick();
    AppRun.waitUntil("the pending favourite", () -> state(title) == 2);
    detail.onBackPressed();
    AppRun.back(home, detail);

    AppRun.signIn(home, "reader", "secret");
    Intent sync;
    // Signing in can start other services first, so started intents are taken one by one until the
    // one naming FavSyncService.
    while (!(sync = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().equals(FavSyncService.class.getName())) {
    }
    FavSyncService service = Robolectric.buildService(FavSyncService.class, sync).create().startCommand(0, 1).get();
    // The service stopping itself marks the end of the sync run, after which the cloud entry is
    // checked.
    AppRun.waitUntil("the sync", () -> Shadows.shadowOf(service).isStoppedBySelf());
    assertTrue(cloud(backend, "reader").contains(id));
    Activity favs = favorites(home);
    AppRun.waitForText(favs, title);
    // The local row reaching 1 shows that the favourite made while signed out was marked synced.
    AppRun.waitUntil("the synced state", () -> state(title) == 1);
  }

  static ListView list(Activity a) {
    return list(a, R.id.item_list);
  }

  static ListView list(Activity a, int id) {
    // The list sits inside a PullToRefreshListView; item clicks and adapter positions belong to
    // the inner ListView it returns.
    return ((PullToRefreshListView) AppRun.view(a, id)).getRefreshableView();
  }

  static String title(ListView list, int row) {
    // Adapter positions count the header views, so row 0 is the first article after the headers;
    // with one header, p is 1.
    int p = list.getHeaderViewsCount() + row;
    // A fresh row view is inflated from the adapter with a null convertView instead of being read
    // from the screen, so the row need not be laid out.
    return ((TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.article_title)).getText().toString();
  }

  static Activity open(Activity from, ListView list, int row) throws Exception {
    int p = list.getHeaderViewsCount() + row;
    // The row view, position and id are all p; AppRun.follow then returns the activity the click
    // started.
    list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    return AppRun.follow();
  }

  static int star(Activity detail) {
    ImageView star = AppRun.view(detail, R.id.favorite_btn);
    // Returns the resource id the star's drawable was created from, for comparison with btn_fav
    // and btn_unfav.
    return Shadows.shadowOf(star.getDrawable()).getCreatedFromResId();
  }

  /** The is_fav state of the article's row in the local database, or -1 without one. */

  static int state(String title) {
    return state("article_title", title);
  }

  static int state(String column, String value) {
    // Only the first matching row is read; the column name is concatenated into the SQL, while the
    // value is bound as a parameter.
    Cursor c = ItemDatabaseHelper.getWritableDb(AppRun.app()).rawQuery("select is_fav from items where " + column + "=?", new String[] {value});
    try {
      return c.moveToFirst() ? c.getInt(0) : -1;
    } finally {
      c.close();
    }
  }

  static Activity favorites(Activity home) throws Exception {
    ListView menu = AppRun.view(home, R.id.slidingmenu_body);
    // The sliding menu's entry at position 1 opens the favourites screen, which follow returns.
    menu.performItemClick(menu.getChildAt(1), 1, 1);
    return AppRun.follow();
  }

  /** The favourites the stand-in keeps for a user, as text (only strings cross to the server's classes). */

  static String cloud(Backend backend, String user) {
    // The user's entry is turned to text with String.valueOf, so a user with no entry yields the
    // text null and contains checks on it fail.
    return String.valueOf(((Map<String, ?>) backend.store.users).get(user));
  }

  /** The stand-in's id of the article with this title. */

  static String id(Backend backend, String title) {
    for (Map.Entry<String, ?> e : ((Map<String, ?>) backend.store.itemsById).entrySet()) {
      // Matches on the JSON text of each stored article; when no title matches, an AssertionError
      // carrying the title fails the test.
      if (e.getValue().toString().contains("\"title\":\"" + title + "\"")) {
        return e.getKey();
      }
    }
    throw new AssertionError(title);
  }

  /** The n-th article of the stand-in as the favourites list hands it to the app. */

  static Item item(Backend backend, int n) throws Exception {
    // The TreeMap orders articles by id, so n indexes the id-sorted list, not the order of
    // publication.
    String json = new ArrayList<>(new TreeMap<String, Object>((Map<String, ?>) backend.store.itemsById).values()).get(n).toString();
    // The article's JSON gets a fav_time of 100 + n (111 for n = 11) and goes through
    // FavoriteApi.parseFavorites, so the Item is built the way the favourites list builds it.
    return (Item) FavoriteApi.parseFavorites("[" + new JSONObject(json).put("fav_time", 100 + n) + "]", AppRun.app()).get(0);
  }

  /** Signs in as the login.json answer tells (the app's AccountApi and AccountUtil). */

  static void signIn(String user, String password) throws Exception {
    Map<String, String> form = new HashMap<>();
    form.put("username", user);
    form.put("password", password);
    // The login answer is parsed by AccountApi and saved with AccountUtil, which signs in with no
    // screen involved.
    AccountUtil.saveUserInfo(AccountApi.parseUserInfo(HttpUtil.httpPostWithRetry("https://api.newsreader.example/i/user/login.json?key=YOUR_API_KEY", form)));
  }

  /** A favourite as the stand-in keeps it. */
  static String fav(String id) {
    // Builds the quoted status_id key and value exactly as they appear in the text that cloud
    // returns.
    return "\"status_id\":\"" + id + "\"";
  }

  static String fav(Item item) {
    return fav(item.getItemId());
  }
}
