/*
 * Saves the open article to read-later services. Pocket and Instapaper are each taken through the
 * real share panel: share first refuses with a sign-in toast, the helper then finishes the sign-in
 * screen that share started, and after that the link reaches the backend. The last test calls
 * ShareUtil.shareItemTo directly for each service and checks which sign-in activity it starts and
 * which section_type it passes.
 */
package com.peldevo.pad.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.activity.DetailActivity;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.model.ShareChannel.ShareType;
import com.peldevo.pad.util.SectionAuth;
import com.peldevo.pad.util.ShareUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job: save the article to a read-later service; unbound, the service's sign-in comes first. */
@RunWith(PadTestRunner.class)
public class SaveToNoteTest {

  @Test public void pocketSignsInFirstThenSavesTheArticle() throws Exception {
    Backend backend = AppRun.backend();
    DetailActivity reader = (DetailActivity) Sharing.reader(AppRun.home());
    Sharing.turnOn(reader, "Pocket");
    Sharing.share(reader, "Pocket");
    // Because the channel is unbound, sharing toasts "请先登录" and starts the sign-in screen instead
    // of saving.
    assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    // webSignIn must come right after share because it pops the started intent; the token "pk-7"
    // then returns to the reader, which saves the article.
    Sharing.webSignIn(reader, "pk-7");
    AppRun.waitUntil("the saved link", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    JSONObject saved = Sharing.records(backend, "share/pocket.json").get(0);
    // The token granted at sign-in is posted as sectionid, and the article's link is posted as
    // url.
    assertEquals("pk-7", saved.getString("sectionid"));
    assertEquals(reader.getItem().getArticleLink(), saved.getString("url"));
    assertTrue(SectionAuth.isPocketBound());
  }

  @Test public void instapaperSignsInWithItsOwnScreenThenSavesTheLink() throws Exception {
    Backend backend = AppRun.backend();
    DetailActivity reader = (DetailActivity) Sharing.reader(AppRun.home());
    Sharing.turnOn(reader, "Instapaper");
    Sharing.share(reader, "Instapaper");
    // Instapaper's sign-in is a user-name and password form, not a web page.
    Sharing.formSignIn(reader, "reader@mail.example", "paper");
    AppRun.waitUntil("the saved link", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    JSONObject saved = Sharing.records(backend, "instapaper").get(0);
    // The form's user name is posted along with the link.
    assertEquals("reader@mail.example", saved.getString("username"));
    assertEquals(reader.getItem().getArticleLink(), saved.getString("url"));
  }

  @Test public void eachUnboundServiceOpensItsOwnSignIn() throws Exception {
    AppRun.backend();
    DetailActivity reader = (DetailActivity) Sharing.reader(AppRun.home());
    // Each row holds a share type, the sign-in activity's simple name, and the section_type extra
    // expected; Instapaper's expected extra is the Integer 1 rather than a SectionType.
    Object[][] cases = {
        {ShareType.POCKET, "WebLoginActivity", SectionType.POCKET},
        {ShareType.YOUDAO_NOTE, "WebLoginActivity", SectionType.YOUDAO},
        {ShareType.EVERNOTE, "WebLoginActivity", SectionType.EVERNOTE},
        {ShareType.EVERNOTE_INTERNATIONAL, "WebLoginActivity", SectionType.EVERNOTE_INTERNATIONAL},
        {ShareType.INSTAPAPER, "ClientLoginActivity", 1}};
    for (Object[] c : cases) {
      ShareChannel channel = new ShareChannel();
      channel.shareType = (ShareType) c[0];
      // A bare ShareChannel with only shareType set goes straight to shareItemTo, bypassing the
      // panel; the 5 is passed as it is.
      ShareUtil.shareItemTo(reader, channel, reader.getItem(), 5);
      AppRun.idle();
      // getNextStartedActivity removes the intent it returns, so each case sees only the start it
      // caused.
      Intent next = Shadows.shadowOf(reader).getNextStartedActivity();
      // The share type text is the assertion message, so a failure names the case.
      assertEquals(c[0] + "", "com.peldevo.pad.activity." + c[1], next.getComponent().getClassName());
      assertEquals(c[0] + "", c[2], next.getSerializableExtra("section_type"));
    }
  }
}
