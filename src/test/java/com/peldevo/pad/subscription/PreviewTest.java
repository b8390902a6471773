/*
 * Opens a section's preview through the centre's first tag and its group row, then checks what the
 * preview offers. The tests cover subscribing, a star rating with a comment that the backend
 * stores, and a launcher shortcut whose intent, started again, opens the section's list. preview()
 * does the navigation for both tests and returns the preview activity.
 */
package com.peldevo.pad.subscription;

import static com.peldevo.pad.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A section's preview from the catalogue: its articles, subscribing, the more menu, rating, the launcher shortcut. */
@RunWith(PadTestRunner.class)
public class PreviewTest {

  static Activity preview(Activity home, String title) throws Exception {
    Activity centre = Sub.centre(home);
    Sub.tap((ListView) view(centre, R.id.subscription_center_list), 0);
    Activity detail = follow();
    waitForText(detail, title);
    Sub.tapRow((ListView) view(detail, R.id.subscription_center_list), title);
    return follow();
  }

  @Test public void showsArticlesSubscribesAndRates() throws Exception {
    Backend backend = backend();
    Activity preview = preview(home(), "数码评测");
    waitForText(preview, "数码评测：");
    view(preview, R.id.btn_add).performClick();
    // Subscribing from the preview must show in SectionManager right after the click, with no idle
    // or wait.
    assertTrue(SectionManager.getInstance().containsSection("s2", SectionType.NORMAL));
    view(preview, R.id.btn_star).performClick();
    Dialog score = ShadowDialog.getLatestDialog();
    View stars = score.findViewById(R.id.star_mark_view);
    long t = SystemClock.uptimeMillis();
    // x = 10000 lies past the right edge of the star view, and the stored score must then be 5.
    stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10000, 5, 0));
    ((EditText) score.findViewById(R.id.comment_mark_view)).setText("很好 & 实用");
    score.findViewById(R.id.btn_ok).performClick();
    waitUntil("the rating", () -> "评分成功".equals(ShadowToast.getTextOfLatestToast()));
    String scores = String.valueOf(backend.store.records.get("score:s2"));
    assertTrue(scores, scores.contains("\"score\":5") && scores.contains("很好 & 实用"));
  }

  @Test public void moreMenuSendsToTheLauncherAndTheShortcutOpensTheSection() throws Exception {
    backend();
    Activity preview = preview(home(), "数码评测");
    waitForText(preview, "数码评测：");
    view(preview, R.id.right_button).performClick();
    Dialog menu = ShadowDialog.getLatestDialog();
    menu.findViewById(R.id.send_to_desk_layout).performClick();
    // A one-element array holds the found intent because the lambda can only capture effectively
    // final locals; the loop keeps the last matching broadcast.
    Intent[] install = new Intent[1];
    waitUntil("the shortcut", () -> {
      for (Intent i : Shadows.shadowOf(RuntimeEnvironment()).getBroadcastIntents()) {
        if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
          install[0] = i;
        }
      }
      return install[0] != null;
    });
    assertEquals("数码评测", install[0].getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    // the launcher is used later, once the subscription and the preview's articles are stored
    waitUntil("the stored section", () -> AppStorage.loadSectionsOrEmpty(app()).stream().anyMatch(s -> "s2".equals(((Section) s).getId()))
        && !AppStorage.loadSectionData("s2", 0, app()).getItems().isEmpty());
    // The shortcut's own intent is started as a launcher would start it, and the next activity
    // must show the section's articles.
    start((Intent) install[0].getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
    Activity list = follow();
    waitForText(list, "数码评测：");
  }

  /**
   * Casts app() to Application so Shadows.shadowOf returns the application's shadow, whose
   * getBroadcastIntents lists the broadcasts sent.
   */
  static android.app.Application RuntimeEnvironment() {
    return (android.app.Application) app();
  }
}
