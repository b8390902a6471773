/*
 * Shares the article being read to the channels its panel offers without switching anything on:
 * WeChat chat and moments, Qzone, full-text mail and an unbound Sina Weibo. The setup starts the
 * backend, clears the recorded WeChat and Tencent requests and opens the first article. Each test
 * then taps channels by label and checks the recorded bundles, the started intents or the latest
 * toast.
 */
package com.peldevo.pad.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.activity.DetailActivity;
import com.peldevo.pad.model.Item;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job: share the article being read to each channel the reader's share panel offers. */
@RunWith(PadTestRunner.class)
public class ShareArticleTest {

  /**
   * Both fields are set before each test and refer to the article opened from the home.
   */
  Activity reader;
  Item item;

  @Before public void openArticle() throws Exception {
    AppRun.backend();
    WXAPIFactory.sent.clear();
    Tencent.shared.clear();
    reader = Sharing.reader(AppRun.home());
    item = ((DetailActivity) reader).getItem();
  }

  @Test public void weChatChatAndMomentsGetTheArticleLinkWithASmallThumbnail() {
    // Each share is waited for before the next one, so the recorded bundles stay in
    // chat-then-moments order.
    Sharing.share(reader, "微信");
    AppRun.waitUntil("the WeChat request", () -> WXAPIFactory.sent.size() == 1);
    Sharing.share(reader, "微信朋友圈");
    AppRun.waitUntil("the moments request", () -> WXAPIFactory.sent.size() == 2);
    // The list index equals the scene, because chat was sent first with scene 0 and moments second
    // with scene 1.
    for (int scene = 0; scene < 2; scene++) {
      Bundle sent = WXAPIFactory.sent.get(scene);
      assertEquals(scene, sent.getInt("_wxapi_sendmessagetowx_req_scene"));
      assertEquals(item.getArticleTitle(), sent.getString("_wxobject_title"));
      assertTrue(sent.getString("_wxwebpageobject_webpageUrl").startsWith("http"));
      byte[] thumb = sent.getByteArray("_wxobject_thumbdata");
      Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
      // at most 30 KiB as the 16-bit bitmap the code decodes
      assertTrue(bitmap.getWidth() * bitmap.getHeight() * 2 < 30 * 1024);
    }
  }

  @Test public void qzoneGetsTitleAndLinkAndMailGetsTheWholeText() {
    Sharing.share(reader, "QQ空间");
    AppRun.waitUntil("the Qzone share", () -> Tencent.shared.size() == 1);
    Bundle qzone = Tencent.shared.get(0);
    // Qzone gets the article title as its summary and the share link, not the article link, as its
    // target.
    assertEquals("qzone", qzone.getString("target"));
    assertEquals(item.getArticleTitle(), qzone.getString("summary"));
    assertEquals(item.getShareLink(), qzone.getString("targetUrl"));

    Sharing.share(reader, "全文分享");
    // Full-text share starts a chooser, so the send intent is the chooser's EXTRA_INTENT; its text
    // must hold both the title and the share link.
    Intent chooser = Shadows.shadowOf(reader).getNextStartedActivity();
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(item.getArticleTitle()));
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(item.getShareLink()));
  }

  @Test public void unboundWeiboAsksToSignInFirst() {
    Sharing.share(reader, "新浪微博");
    // Without a bound account nothing is posted: a sign-in toast shows and OAuthActivity is
    // started with 4 as its value extra.
    assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    Intent next = Shadows.shadowOf(reader).getNextStartedActivity();
    assertEquals("com.peldevo.pad.activity.OAuthActivity", next.getComponent().getClassName());
    assertEquals(4, next.getIntExtra("value", 0));
  }
}
