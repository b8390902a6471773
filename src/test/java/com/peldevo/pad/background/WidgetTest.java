/*
 * Checks the home-screen widget against Robolectric's widget manager. It creates a widget, runs
 * the configure activity the app declares for it and picks a section. It then waits for the
 * widget's title to show an article of that section, pages forward and back, and opens the shown
 * article in the reader. waitForTitle polls the widget's current view until its title matches a
 * condition.
 */
package com.peldevo.pad.background;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.DetailActivity;
import com.peldevo.pad.activity.WidgetDetailMobileActivity;
import com.peldevo.pad.reading.ItemGridTest;
import com.peldevo.pad.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget: configured with a section, it pages through its articles and opens them. */
@RunWith(PadTestRunner.class)
public class WidgetTest {

  @Test public void widgetShowsSectionPagesAndOpensArticle() throws Exception {
    Backend backend = AppRun.backend();
    AppRun.home();
    ShadowAppWidgetManager host = Shadows.shadowOf(AppWidgetManager.getInstance(AppRun.app()));
    // Creates a widget of this provider with the 4x2 layout; the returned id is needed for every
    // later lookup of its view.
    int id = host.createWidget(WidgetProvider.class, R.layout.xgwidget_4_2);
    // the launcher opens the provider's configure activity for the new widget
    Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(AppRun.app().getPackageName());
    // Looks up the app's configure activity through the package manager, as a launcher would, and
    // takes the first match.
    String name = AppRun.app().getPackageManager().queryIntentActivities(configure, 0).get(0).activityInfo.name;
    Activity config = AppRun.start(configure.setClassName(AppRun.app(), name).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    BackgroundRun.tap(config, "足球天地");
    // Choosing the section must finish the configuration with RESULT_OK, or a host would drop the
    // widget.
    assertEquals(Activity.RESULT_OK, Shadows.shadowOf(config).getResultCode());
    List<String> titles = new ArrayList<>();
    // Titles of all articles in section s5, so the widget may show any of them first.
    for (int i = 0; i < ((List<?>) backend.store.items.get("s5")).size(); i++) {
      titles.add(BackgroundRun.article(backend, "s5", i).getString("title"));
    }
    String first = waitForTitle(host, id, t -> titles.contains(t));
    host.getViewFor(id).findViewById(R.id.widget_layout_next).performClick();
    // Next must show a different article of the section; back must then return to the first one.
    String second = waitForTitle(host, id, t -> titles.contains(t) && !t.equals(first));
    host.getViewFor(id).findViewById(R.id.widget_layout_forward).performClick();
    waitForTitle(host, id, first::equals);
    host.getViewFor(id).findViewById(R.id.xg_widget_layout).performClick();
    Activity detail = BackgroundRun.open().get();
    // A tap on the widget body opens the widget's own reader activity on the shown article.
    assertEquals(WidgetDetailMobileActivity.class, detail.getClass());
    AppRun.waitUntil("the article", () -> BackgroundRun.pageShows(detail, first));
    ItemGridTest.swipeLeft(detail.findViewById(R.id.paged_view));
    // Swiping left in the reader must land on the article Next showed, so the reader follows the
    // widget's order.
    assertEquals(second, ((DetailActivity) detail).getItem().getArticleTitle());
  }

  /** Waits for the widget's title to match; returns it. */
  static String waitForTitle(ShadowAppWidgetManager host, int id, Predicate<String> match) {
    String[] shown = new String[1];
    AppRun.waitUntil("the widget's article", () -> {
      View v = host.getViewFor(id);
      // The view can be null before the widget is first drawn; that counts as no match yet.
      TextView t = v == null ? null : v.findViewById(R.id.widget_layout_title);
      // Keeps the last title read, so the caller gets the exact title that satisfied the
      // condition.
      return t != null && match.test(shown[0] = t.getText().toString());
    });
    return shown[0];
  }
}
