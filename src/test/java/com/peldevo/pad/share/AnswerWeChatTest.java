/*
 * Starts the app's WeChat and Yixin entry activities with intents whose extras are built the way
 * each SDK would deliver them, then checks what the app sends back or shows. The first test sends
 * a content request, follows the finished entry screen to the home and opens an article there. It
 * then expects exactly one reply bundle in WXAPIFactory.sent that carries the request's
 * transaction and that article's share title. The second test sends share results and reads the
 * resulting toast text.
 */
package com.peldevo.pad.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.DetailActivity;
import com.peldevo.pad.base.App;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Job: WeChat and Yixin come back to the app (wxapi.WXEntryActivity, yxapi.YXEntryActivity). */
@RunWith(PadTestRunner.class)
public class AnswerWeChatTest {

  /**
   * The entry activity is named by its class-name string in the app's package, and the given
   * bundle becomes the intent's extras unchanged.
   */
  private static Intent entry(String activity, Bundle extras) {
    return new Intent().setClassName(AppRun.app(), activity).putExtras(extras);
  }

  @Test public void weChatAskingForContentGetsTheArticleThePersonOpens() throws Exception {
    AppRun.backend();
    // Cleared first so that waiting for a size of 1 counts only the reply to this request.
    WXAPIFactory.sent.clear();
    AppRun.home();
    GetMessageFromWX.Req ask = new GetMessageFromWX.Req();
    ask.transaction = "wx-42";
    Bundle extras = new Bundle();
    // toBundle writes the request into the extras in the SDK's own keys, so the entry activity
    // reads it as if WeChat had sent it.
    ask.toBundle(extras);
    Activity wx = AppRun.start(entry("com.peldevo.pad.wxapi.WXEntryActivity", extras));
    // The entry screen must finish at once rather than stay open; the screen that follows is where
    // the article gets opened.
    assertEquals(true, wx.isFinishing());
    Activity home = AppRun.follow();
    Activity reader = Sharing.reader(home);
    AppRun.waitUntil("the answer to WeChat", () -> WXAPIFactory.sent.size() == 1);
    Bundle answer = WXAPIFactory.sent.get(0);
    // The transaction id "wx-42" must come back unchanged in the reply, and the title is the
    // article's share title rather than its article title.
    assertEquals("wx-42", answer.getString("_wxapi_baseresp_transaction"));
    assertEquals(((DetailActivity) reader).getItem().getShareTitle(), answer.getString("_wxobject_title"));
    // After the reply is sent, the app's share-to-Weixin flag must be off.
    assertFalse(App.getInstance().isShareToWeixin());
  }

  @Test public void shareResultsComeBackAsToasts() throws Exception {
    AppRun.backend();
    AppRun.home();
    Bundle wxResult = new Bundle();
    // Command type 2 with error code 0 must toast the success string; the Yixin case below uses
    // the same type with code -2 and expects the cancel string instead.
    wxResult.putInt("_wxapi_command_type", 2);
    wxResult.putInt("_wxapi_baseresp_errcode", 0);
    AppRun.start(entry("com.peldevo.pad.wxapi.WXEntryActivity", wxResult));
    assertEquals(AppRun.app().getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
    Bundle yxResult = new Bundle();
    yxResult.putInt("_yxapi_command_type", 2);
    yxResult.putInt("_yxapi_baseresp_errcode", -2);
    AppRun.start(entry("com.peldevo.pad.yxapi.YXEntryActivity", yxResult));
    assertEquals(AppRun.app().getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
  }
}
