/*
 * Shares the app and a section to WeChat, each through its own share dialog. The app is shared
 * from the settings row keyed "share" and the moments button. A section is shared by going home →
 * subscription centre → first tag → the section's row → its preview → the WeChat button. Each test
 * waits for one bundle in WXAPIFactory.sent and checks its scene, title and link.
 */
package com.peldevo.pad.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Job: share the app (Settings → share, ShareChannelClickListener) or a section (its preview's menu), SectionShareTask. */
@RunWith(PadTestRunner.class)
public class ShareAppTest {

  @Test public void settingsShareTheAppToWeChatMoments() throws Exception {
    AppRun.backend();
    WXAPIFactory.sent.clear();
    // Settings is reached through the home's side menu; its "share" preference opens the dialog
    // read next.
    Sharing.tap(Sharing.settings(AppRun.home()), "share");
    Dialog ways = ShadowDialog.getLatestDialog();
    ways.findViewById(R.id.share_to_timeline).performClick();
    AppRun.waitUntil("the moments request", () -> WXAPIFactory.sent.size() == 1);
    Bundle sent = WXAPIFactory.sent.get(0);
    // Scene 1 is what the timeline button sends, where an article share to chat sends 0.
    assertEquals(1, sent.getInt("_wxapi_sendmessagetowx_req_scene"));
    assertTrue(sent.getString("_wxobject_title").contains("悦读"));
  }

  @Test public void aSectionPreviewSharesTheSectionToWeChat() throws Exception {
    AppRun.backend();
    WXAPIFactory.sent.clear();
    Activity home = AppRun.home();
    // The home's right button opens the subscription centre, whose list the test waits to fill.
    AppRun.view(home, R.id.right_button).performClick();
    Activity centre = AppRun.follow();
    AppRun.waitForText(centre, "科技");
    ListView tags = AppRun.view(centre, R.id.subscription_center_list);
    // Tapping the first tag opens that tag's section list.
    tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
    Activity tag = AppRun.follow();
    AppRun.waitForText(tag, "数码评测");
    ListView sections = AppRun.view(tag, R.id.subscription_center_list);
    // Only rows currently laid out are searched; every one whose texts include the section name is
    // clicked, at its adapter position from getPositionForView.
    for (int i = 0; i < sections.getChildCount(); i++) {
      if (AppRun.texts(sections.getChildAt(i)).contains("数码评测")) {
        int position = sections.getPositionForView(sections.getChildAt(i));
        sections.performItemClick(sections.getChildAt(i), position, position);
      }
    }
    Activity preview = AppRun.follow();
    // The preview heading carries the section name followed by a full-width colon.
    AppRun.waitForText(preview, "数码评测：");
    AppRun.view(preview, R.id.right_button).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.share_to_weixin).performClick();
    AppRun.waitUntil("the WeChat request", () -> WXAPIFactory.sent.size() == 1);
    Bundle sent = WXAPIFactory.sent.get(0);
    assertEquals(0, sent.getInt("_wxapi_sendmessagetowx_req_scene"));
    // The title is exactly the section's name, and the URL only has to be http-based.
    assertEquals("数码评测", sent.getString("_wxobject_title"));
    assertTrue(sent.getString("_wxwebpageobject_webpageUrl").startsWith("http"));
  }
}
