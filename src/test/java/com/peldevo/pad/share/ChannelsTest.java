/*
 * Covers the channel manager from two entry points. The reader's share panel switches a channel
 * on; this is checked by sharing an article to Yixin and inspecting the request in IYXAPI.sent.
 * Settings' account management binds and unbinds a Sina Weibo account. SectionAuth's bound flag
 * and the account name on screen must follow each step.
 */
package com.peldevo.pad.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.DetailActivity;
import com.peldevo.pad.util.SectionAuth;

import im.yixin.sdk.api.IYXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: manage the share channels (on/off from the panel) and the bound accounts (settings). */
@RunWith(PadTestRunner.class)
public class ChannelsTest {

  @Test public void aChannelTurnedOnJoinsThePanelAndYixinGetsTheArticle() throws Exception {
    AppRun.backend();
    // Cleared so that the size check counts only this share.
    IYXAPI.sent.clear();
    Activity reader = Sharing.reader(AppRun.home());
    // turnOn goes through the panel's channel manager; without it, share would throw because the
    // panel does not list the channel.
    Sharing.turnOn(reader, "易信");
    Sharing.share(reader, "易信");
    AppRun.waitUntil("the Yixin request", () -> IYXAPI.sent.size() == 1);
    Bundle sent = IYXAPI.sent.get(0);
    assertEquals(0, sent.getInt("_yxapi_sendmessagetoyx_req_scene"));
    assertEquals(((DetailActivity) reader).getItem().getArticleTitle(), sent.getString("_yixinmessage_title"));
    assertTrue(sent.getString("_yxwebpagemessagedata_webpageurl").startsWith("http"));
    // For example, a 150 × 150 thumbnail decodes to 150 × 150 × 2 = 45 000 bytes, under the 61 440
    // allowed.
    byte[] thumb = sent.getByteArray("_yixinmessage_thumbdata");
    Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
    // at most 60 KiB as the 16-bit bitmap the code decodes
    assertTrue(bitmap.getWidth() * bitmap.getHeight() * 2 < 60 * 1024);
  }

  @Test public void anAccountIsBoundWithItsSdkAndUnboundAfterAsking() throws Exception {
    AppRun.backend();
    Activity accounts = Sharing.accounts(AppRun.home());
    // On an unbound row, the switch starts the sign-in, and the row then shows the account's name,
    // which is what the wait looks for.
    Sharing.row(accounts, "新浪微博").findViewById(R.id.channel_switch_layout).performClick();
    AppRun.waitForText(accounts, "微博读者");
    assertTrue(SectionAuth.isSinaBound());

    // The same switch on a bound row asks first; the unbinding only happens after the dialog's
    // positive button, and idle lets it run before the checks.
    Sharing.row(accounts, "新浪微博").findViewById(R.id.channel_switch_layout).performClick();
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.idle();
    assertFalse(SectionAuth.isSinaBound());
    // The name is compared by prefix because the row may show more text after it.
    assertFalse(AppRun.texts(accounts).stream().anyMatch(t -> t.startsWith("微博读者")));
  }
}
