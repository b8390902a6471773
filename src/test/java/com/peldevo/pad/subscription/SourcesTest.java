/*
 * Turns the user's own sources into sections: RSS folders of the reader account, picked while
 * signed in, and a bound social network account. other() opens the last entry of the centre's tag
 * list and waits for its 阅读帐号 row.
 */
package com.peldevo.pad.subscription;

import static com.peldevo.pad.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Sections from the user's own sources: the reader account's RSS folders, a social network account. */
@RunWith(PadTestRunner.class)
public class SourcesTest {

  static Activity other(Activity home) throws Exception {
    Activity centre = Sub.centre(home);
    ListView tags = view(centre, R.id.subscription_center_list);
    Sub.tap(tags, tags.getAdapter().getCount() - 1);
    Activity other = follow();
    waitForText(other, "阅读帐号");
    return other;
  }

  @Test public void pickedRssFeedsBecomeSections() throws Exception {
    backend();
    Activity home = home();
    signIn(home, "reader", "secret");
    Activity other = other(home);
    Sub.tapRow((ListView) view(other, R.id.subscription_center_list), "阅读帐号");
    Activity rss = follow();
    waitForText(rss, "我的订阅");
    Sub.tapRow((ListView) view(rss, R.id.xg_listview_padding), "我的订阅");
    waitForText(rss, "旅行笔记");
    // The folder list and the feed list share one id, so the feed list is looked up inside the
    // flipper's current view.
    ListView feeds = (ListView) ((android.widget.ViewFlipper) view(rss, R.id.rss_container)).getCurrentView().findViewById(R.id.xg_listview_padding);
    Sub.tapRow(feeds, "旅行笔记");
    rss.onBackPressed();
    idle();
    // Two back presses are needed before the screen is finishing.
    rss.onBackPressed();
    idle();
    assertTrue(rss.isFinishing());
    home.finish();
    // A new home started without SectionManager.release() must show the picked feed 旅行笔记 and not
    // 数码评测.
    Activity again = home();
    assertTrue(texts(again).toString(), texts(again).contains("旅行笔记"));
    assertFalse(texts(again).toString(), texts(again).contains("数码评测"));
  }

  @Test public void boundWeiboAccountBecomesASection() throws Exception {
    backend();
    Activity home = home();
    Activity other = other(home);
    Sub.tapRow((ListView) view(other, R.id.subscription_center_list), "绑定微博等社交网络");
    Activity sources = follow();
    Sub.tapRow((ListView) view(sources, R.id.xg_listview), "新浪微博");
    waitUntil("the binding", () -> ShadowToast.getTextOfLatestToast() != null);
    // The toast must be exactly the app's bind-success string.
    assertEquals(app().getString(R.string.account_bind_success), ShadowToast.getTextOfLatestToast());
    Sub.back(sources, other);
    Sub.back(other, home);
    waitForText(home, "新浪微博");
  }
}
