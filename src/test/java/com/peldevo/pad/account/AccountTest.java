/*
 * Account sign-in scenarios driven through the UI with AppRun, against a backend reset for each
 * test. Each test reaches the home, opens the side menu or another entry point, signs in, answers
 * the merge dialog and waits for the sign-in screen to finish or for the account to be logged in.
 * It then checks the home's texts, the SectionManager sections, the backend's stored user data,
 * started services or bound states. The helpers here enter through the side menu, unlike
 * AppRun.signIn, which uses ActivityNavigator.openLogin.
 */
package com.peldevo.pad.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.HomeActivity;
import com.peldevo.pad.activity.LoginActivity;
import com.peldevo.pad.activity.RegisterAccountActivity;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.activity.manager.FavSyncService;
import com.peldevo.pad.util.AccountUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's own account: sign in from the side menu, the merge-or-separate choice, errors. */
@RunWith(PadTestRunner.class)
public class AccountTest {

  /** Home → side menu → LoginActivity. */
  static Activity openLogin(HomeActivity home) throws Exception {
    // The login entry sits in the side menu, so the menu is opened and the looper idled before the
    // click.
    home.getSlidingMenu().toggle();
    AppRun.idle();
    AppRun.view(home, R.id.register_enter_login).performClick();
    Activity login = AppRun.follow();
    // follow builds whatever was started next; this checks that it is the login screen.
    assertTrue(login instanceof LoginActivity);
    return login;
  }

  /** Home → side menu → LoginActivity with the given name and password, the OK button clicked. */
  static Activity login(HomeActivity home, String user, String password) throws Exception {
    // Text is set directly on the fields, without key events.
    Activity login = openLogin(home);
    ((TextView) AppRun.view(login, R.id.enter_username)).setText(user);
    ((TextView) AppRun.view(login, R.id.enter_password)).setText(password);
    AppRun.view(login, R.id.enter_ok).performClick();
    // Idles only once, so the sign-in may still be pending on return. Callers answer the merge
    // dialog and then wait for the login screen to finish.
    AppRun.idle();
    return login;
  }

  static List<String> sectionTitles() {
    List<String> out = new ArrayList<>();
    // getSections yields untyped elements here, so each one is cast to Section.
    for (Object s : SectionManager.getInstance().getSections()) out.add(((Section) s).getTitle());
    return out;
  }

  @Test public void signInFromTheSideMenuShowsTheUserThere() throws Exception {
    AppRun.backend();
    HomeActivity home = (HomeActivity) AppRun.home();
    Activity login = login(home, "reader", "secret");
    // The latest dialog is the merge question; the positive button merges.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.waitUntil("the sign-in", login::isFinishing);
    assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    // Delivering the result and resuming lets the home refresh its side menu before the account
    // name is read.
    AppRun.back(home, login);
    assertEquals("读者小王", ((TextView) AppRun.view(home, R.id.account_name)).getText().toString());
    boolean favSync = false;
    // Drains the queue of started services. The |= keeps the result true once FavSyncService is
    // seen, whatever order the other services come in.
    for (Intent i; (i = Shadows.shadowOf(home.getApplication()).getNextStartedService()) != null; ) {
      favSync |= i.getComponent().getClassName().equals(FavSyncService.class.getName());
    }
    assertTrue("favourites sync started", favSync);
  }

  @Test public void mergingKeepsTheHomeSectionsAndAddsTheAccounts() throws Exception {
    Backend backend = AppRun.backend();
    // Gives the account its own stored sections before sign-in, so the merge has account data to
    // combine.
    backend.store.userField("reader", "sections", "[{\"sectionid\":\"s2\",\"sectiontype\":0}]");
    HomeActivity home = (HomeActivity) AppRun.home();
    // Waits until the home shows its default section, so local sections exist before the merge.
    AppRun.waitForText(home, "科技前沿");
    Activity login = login(home, "reader", "secret");
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.waitUntil("the sign-in", login::isFinishing);
    // Uses containsAll rather than equals, so order and extra sections are allowed; the current
    // list is the failure message.
    assertTrue(sectionTitles().toString(), sectionTitles().containsAll(List.of("科技前沿", "美食日记", "数码评测")));
    // The merged list must also be written back to the backend for the user, checked by a section
    // id in the stored JSON text.
    assertTrue(backend.store.userField("reader", "sections", null).contains("\"s7\""));
  }

  @Test public void keepingThemSeparateShowsOnlyTheAccountsSections() throws Exception {
    Backend backend = AppRun.backend();
    backend.store.userField("reader", "sections", "[{\"sectionid\":\"s2\",\"sectiontype\":0}]");
    HomeActivity home = (HomeActivity) AppRun.home();
    AppRun.waitForText(home, "科技前沿");
    Activity login = login(home, "reader", "secret");
    // The negative button keeps the sections separate: the local list is replaced by the account's
    // sections alone.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    AppRun.waitUntil("the sign-in", login::isFinishing);
    assertEquals(List.of("数码评测"), sectionTitles());
    AppRun.back(home, login);
    AppRun.waitForText(home, "数码评测");
    // Here the check is an exact match on each text, unlike waitForText, so the old section title
    // must be gone entirely.
    assertFalse(AppRun.texts(home).contains("科技前沿"));
  }

  @Test public void signInWithWeiboFromTheSideMenuKeepsTheHome() throws Exception {
    AppRun.backend();
    HomeActivity home = (HomeActivity) AppRun.home();
    home.getSlidingMenu().toggle();
    AppRun.idle();
    AppRun.view(home, R.id.register_by_sina).performClick();
    // This sign-in opens no login screen. The merge dialog appears over the home, so the test
    // polls for any latest dialog.
    AppRun.waitUntil("the merge question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // No activity finishes in this flow, so the test waits on the logged-in state instead.
    AppRun.waitUntil("the sign-in", AccountUtil::isLoggedIn);
    AppRun.waitForText(home, "微博读者");
    assertFalse(home.isFinishing());
    assertTrue(com.peldevo.pad.util.SectionAuth.isSinaBound());
  }

  @Test public void tencentWeiboSignInThroughItsOAuthPageFromTheSideMenu() throws Exception {
    AppRun.backend();
    HomeActivity home = (HomeActivity) AppRun.home();
    home.getSlidingMenu().toggle();
    AppRun.idle();
    AppRun.view(home, R.id.register_by_qq).performClick();
    Activity oauth = AppRun.follow();
    WebView page = AppRun.view(oauth, R.id.browser);
    // Waits until the WebView has been asked to load the authorize address.
    AppRun.waitUntil("the authorize page", () -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
    // the browser's part: the network's page forwards to the app's redirect address with a code
    HttpURLConnection c = (HttpURLConnection) new URL(Shadows.shadowOf(page).getLastLoadedUrl()).openConnection();
    // Fetches the page the backend serves for that address, which a real browser would render and
    // follow.
    String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The greedy pattern keeps the value after the last "url=" up to its closing quote and passes
    // it to the WebView client as the next navigation, which the sign-in screen intercepts. If
    // nothing matches, replaceFirst returns the whole page unchanged.
    Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, html.replaceFirst("(?s).*url=([^\"]*)\".*", "$1"));
    // The sign-in screen finishes once it has handled the redirect carrying the code.
    AppRun.waitUntil("the token", oauth::isFinishing);
    AppRun.back(home, oauth);
    // After returning, the merge question shows on the home and is answered with merge.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.waitUntil("the sign-in", AccountUtil::isLoggedIn);
    AppRun.waitForText(home, "腾讯微博读者");
    assertTrue(com.peldevo.pad.util.SectionAuth.isQqBound());
  }

  @Test public void qqSignInFromTheCommentScreenLetsOneComment() throws Exception {
    AppRun.backend();
    Activity home = AppRun.home();
    // Reaches the comment screen through a section, then an article, then its comments.
    PersonalPageTest.tap(home, "科技前沿");
    Activity list = AppRun.follow();
    PersonalPageTest.tap(list, "科技前沿：关于芯片的最新消息");
    Activity reader = AppRun.follow();
    AppRun.view(reader, R.id.comment_layout).performClick();
    Activity comments = AppRun.follow();
    // Without an account, the comment screen shows a sign-in prompt.
    AppRun.waitForText(comments, "请登录");
    AppRun.view(comments, R.id.comment_content_top).performClick();
    Activity register = AppRun.follow();
    assertTrue(register instanceof RegisterAccountActivity);
    AppRun.view(register, R.id.register_by_tencent).performClick();
    AppRun.waitUntil("the merge question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The register screen finishes once the sign-in is done.
    AppRun.waitUntil("the sign-in", register::isFinishing);
    // A prefix match, with the actual name as the failure message.
    assertTrue(AccountUtil.getScreenName(), AccountUtil.getScreenName().startsWith("QQ读者"));
    assertTrue(com.peldevo.pad.util.SectionAuth.isTencentBound());
    AppRun.back(comments, register);
    // After the result returns, the comment screen shows the write prompt instead of the sign-in
    // prompt.
    AppRun.waitForText(comments, "写评论");
  }

  @Test public void registerWithAnAvatarSignsIn() throws Exception {
    Backend backend = AppRun.backend();
    HomeActivity home = (HomeActivity) AppRun.home();
    Activity login = openLogin(home);
    AppRun.view(login, R.id.btn_register).performClick();
    Activity register = AppRun.follow();
    AppRun.view(register, R.id.register_head).performClick();
    // Item 1 of the avatar dialog leads to the gallery. The app then starts an activity for a
    // result, and that intent is captured next.
    Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    Intent gallery = Shadows.shadowOf(register).getNextStartedActivityForResult().intent;
    Uri picture = Uri.parse("content://media/external/images/media/7");
    // A 40×40 PNG served for the content URI lets the app decode a real bitmap from the gallery
    // result.
    Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
    // The supplier returns a new stream on every open, so the app can read the picture more than
    // once.
    Shadows.shadowOf(register.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
    // Delivers the gallery's answer as if the user had picked the picture.
    Shadows.shadowOf(register).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
    ((TextView) AppRun.view(register, R.id.register_edit_email)).setText("newbie@mail.net");
    // a password typed and then cleared is asked for again
    ((TextView) AppRun.view(register, R.id.register_edit_password)).setText("abc123");
    ((TextView) AppRun.view(register, R.id.register_edit_password)).setText("");
    AppRun.view(register, R.id.btn_register).performClick();
    // The cleared password is rejected with the length message, so registration does not go ahead.
    assertEquals("密码位数不符合要求，必须是6到20位字符", ShadowToast.getTextOfLatestToast());
    ((TextView) AppRun.view(register, R.id.register_edit_password)).setText("abc123");
    // Waits until the header image holds a BitmapDrawable, which shows the picked picture has been
    // decoded and set.
    AppRun.waitUntil("the avatar", () -> ((ImageView) register.findViewById(R.id.register_head)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    AppRun.view(register, R.id.btn_register).performClick();
    AppRun.waitUntil("the registration", register::isFinishing);
    // Registration closes itself, and its result also finishes the login screen. Both are unwound
    // in order back to the home.
    AppRun.back(login, register);
    assertTrue(login.isFinishing());
    AppRun.back(home, login);
    // The displayed name equals the part of the e-mail typed above that comes before the at sign.
    assertEquals("newbie", ((TextView) AppRun.view(home, R.id.account_name)).getText().toString());
    // Strips the scheme and host, so the avatar's path is looked up among the files the backend
    // stored.
    assertTrue(AccountUtil.getAvatarUrl(), backend.store.files.containsKey(AccountUtil.getAvatarUrl().replaceFirst("http://[^/]*", "")));
  }

  @Test public void aWrongPasswordShowsTheErrorAndSavesNothing() throws Exception {
    AppRun.backend();
    HomeActivity home = (HomeActivity) AppRun.home();
    Activity login = login(home, "reader", "wrong");
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Polls until the failure toast appears, since the sign-in answer arrives asynchronously.
    AppRun.waitUntil("the error", () -> "登录失败，请检查用户名和密码！".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(login.isFinishing());
    // A failed sign-in leaves no user id saved.
    assertNull(AccountUtil.getUserId());
  }

  @Test public void anEmptyPasswordIsAskedForFirst() throws Exception {
    AppRun.backend();
    HomeActivity home = (HomeActivity) AppRun.home();
    // Records the latest dialog before the attempt. It must still be the latest afterwards, which
    // proves no merge question opened for an empty password.
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    Activity login = login(home, "reader", "");
    assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    assertFalse(login.isFinishing());
  }
}
