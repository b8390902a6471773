/*
 * Drives feedback from the settings row "意见反馈" through to the server backend. The send helper
 * fills in the send screen and submits it, and each test then looks at what follows. That can be
 * the thank-you toast and the thread list with the desk's acknowledgement, or the failure dialog
 * whose retry reopens the send screen with the same text. It can also be the network error shown
 * instead of the empty message when the list opens offline. One test appends a reply straight into
 * the backend's stored thread and checks that the next start of the home posts notification 1,
 * which leads to the list.
 */
package com.peldevo.pad.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.feedback.FeedbackDialogActivity;
import com.peldevo.pad.feedback.FeedbackListActivity;
import com.peldevo.pad.feedback.SendFeedbackActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the settings: send, the thread with the desk's reply, retry, errors. */
@RunWith(PadTestRunner.class)
public class FeedbackTest {

  /**
   * Set before each test, so the tests can reach its store directly.
   */
  private Backend backend;

  @Before public void up() throws Exception {
    backend = AppRun.backend();
  }

  /**
   * The send screen finishes at once whatever the server answers. Callers then either wait for the
   * toast or follow the failure dialog activity.
   */
  static Activity send(Activity settings, String text) throws Exception {
    SettingsTest.click(settings, "意见反馈");
    Activity send = AppRun.follow();
    assertTrue(send instanceof SendFeedbackActivity);
    ((TextView) AppRun.view(send, R.id.feedback_content)).setText(text);
    ((TextView) AppRun.view(send, R.id.contact_way)).setText("reader@mail.example");
    AppRun.view(send, R.id.feedback_send).performClick();
    assertTrue(send.isFinishing());
    return send;
  }

  /** Sent feedback shows with the desk's reply; a later reply is noticed at the app's next start. */
  @Test public void sentFeedbackShowsWithTheReply() throws Exception {
    Activity settings = SettingsTest.settings();
    send(settings, "夜间模式太暗了");
    // Sending is asynchronous, so the toast is polled for.
    AppRun.waitUntil("the sent toast", () -> "反馈已发送，谢谢！".equals(ShadowToast.getTextOfLatestToast()));
    // After feedback has been sent, the same row opens the thread list instead of the send screen.
    SettingsTest.click(settings, "意见反馈");
    Activity list = AppRun.follow();
    assertTrue(list instanceof FeedbackListActivity);
    // The list shows the desk's acknowledgement quoting the text as well as the sent text itself.
    AppRun.waitForText(list, "已收到您的反馈：“夜间模式太暗了”");
    AppRun.waitForText(list, "夜间模式太暗了");
    // the desk answers the thread again (the stand-in's own JSON, made reflectively): the app's next start notices it
    Object thread = ((List<?>) backend.store.feedback).get(0);
    Object replies = thread.getClass().getMethod("getJSONArray", String.class).invoke(thread, "reply");
    replies.getClass().getMethod("put", Object.class).invoke(replies, thread.getClass().getConstructor(String.class).newInstance(
        "{id:'r2',time:'" + backend.store.nextId() + "',content:'已调亮夜间模式',user:{id:'support',username:'客服',avatar:''}}"));
    // Starting the home again runs the check that notices the new reply and posts notification 1.
    AppRun.home();
    NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
    AppRun.waitUntil("the reply notice", () -> Shadows.shadowOf(nm).getNotification(1) != null);
    // Opening the notification's saved content intent has to land on the thread list, which then
    // shows the new reply.
    Activity notified = AppRun.start(Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(1).contentIntent).getSavedIntent());
    assertTrue(notified instanceof FeedbackListActivity);
    AppRun.waitForText(notified, "已调亮夜间模式");
  }

  @Test public void refusedSendOffersRetryWithTheText() throws Exception {
    Activity settings = SettingsTest.settings();
    // The server refuses a text of only spaces. The send screen still finishes, and a dialog
    // activity follows it.
    send(settings, "   ");
    Activity dialogActivity = AppRun.follow();
    assertTrue(dialogActivity instanceof FeedbackDialogActivity);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("反馈发送失败", Shadows.shadowOf(dialog).getMessage().toString());
    // The positive button retries by reopening the send screen, and the spaces must come back
    // unchanged.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.idle();
    Activity again = AppRun.follow();
    assertTrue(again instanceof SendFeedbackActivity);
    assertEquals("   ", ((TextView) AppRun.view(again, R.id.feedback_content)).getText().toString());
  }

  @Test public void offlineListShowsTheNetworkError() throws Exception {
    Activity settings = SettingsTest.settings();
    send(settings, "离线也能看吗");
    AppRun.waitUntil("the sent toast", () -> "反馈已发送，谢谢！".equals(ShadowToast.getTextOfLatestToast()));
    ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Activity.CONNECTIVITY_SERVICE);
    // A null active network makes the list see no connection. It must show the network error and
    // not also the empty-list message.
    Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    SettingsTest.click(settings, "意见反馈");
    Activity list = AppRun.follow();
    AppRun.waitForText(list, "网络未连接");
    assertFalse(AppRun.texts(list).contains("暂无内容"));
  }
}
