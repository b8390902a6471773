/*
 * Posts articles through the Weibo composer, with Sina Weibo bound in Settings before every test.
 * compose opens the first article, switches on any channel other than Sina, and shares to it,
 * returning the composer. The tests cover the character count, a too-long text, an expired token,
 * picking accounts for a multi-account post, and Douban's web sign-in. What reaches the backend is
 * read from the "statuses/update.json" and "share/douban.json" records.
 */
package com.peldevo.pad.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.DetailActivity;
import com.peldevo.pad.util.SectionAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job: post an article to a bound Weibo account from the reader (TweetActivity, SendTweetTask, StatusApi). */
@RunWith(PadTestRunner.class)
public class TweetTest {

  /**
   * Both are set by the setup and reused by compose and the checks.
   */
  Backend backend;
  Activity home;

  /** Binds Sina Weibo in Settings → account management (the Weibo SDK's sign-in), as a person does first. */
  @Before public void bindWeibo() throws Exception {
    backend = AppRun.backend();
    home = AppRun.home();
    Activity accounts = Sharing.accounts(home);
    Sharing.row(accounts, "新浪微博").findViewById(R.id.channel_switch_layout).performClick();
    // Binding is done when both the flag is set and the account name is on screen.
    AppRun.waitUntil("the Sina binding", SectionAuth::isSinaBound);
    AppRun.waitForText(accounts, "微博读者");
    // Finishing the accounts screen leaves the home on top for compose.
    accounts.finish();
  }

  /**
   * Set by compose, or directly in the Douban test, so the checks can read the shared article.
   */
  DetailActivity reader;

  /**
   * Sina Weibo is left out of turnOn because the panel already offers it; every other channel is
   * switched on first.
   */
  private Activity compose(String channel) throws Exception {
    reader = (DetailActivity) Sharing.reader(home);
    if (!channel.equals("新浪微博")) {
      Sharing.turnOn(reader, channel);
    }
    Sharing.share(reader, channel);
    return AppRun.follow();
  }

  @Test public void postsTheArticleWithWhatIsTypedAndCountsWhatIsLeft() throws Exception {
    Activity tweet = compose("新浪微博");
    TextView left = AppRun.view(tweet, R.id.word_number);
    // The count shown for an empty text is the full limit; with a limit of 140, typing 好文abc
    // leaves (280 − 7) / 2 = 136.
    int empty = Integer.parseInt(left.getText().toString());
    ((EditText) AppRun.view(tweet, R.id.tweet_edit_text)).setText("好文abc");
    // two CJK characters count 2 each, three ASCII 1 each: 7 halves, rounded down
    assertEquals(String.valueOf((empty * 2 - 7) / 2), left.getText().toString());
    AppRun.view(tweet, R.id.right_button).performClick();
    AppRun.waitUntil("the post", tweet::isFinishing);
    assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    JSONObject post = Sharing.records(backend, "statuses/update.json").get(0);
    // The account list is the Sina token, and the status is the typed text, then "//【", then the
    // article title.
    assertEquals(SectionAuth.getSinaToken(), post.getString("idlist"));
    assertTrue(post.getString("status").startsWith("好文abc//【" + reader.getItem().getArticleTitle()));
  }

  @Test public void aTooLongTextIsRefused() throws Exception {
    Activity tweet = compose("新浪微博");
    ((EditText) AppRun.view(tweet, R.id.tweet_edit_text)).setText(new String(new char[140]).replace('\0', '字'));
    assertTrue(Integer.parseInt(((TextView) AppRun.view(tweet, R.id.word_number)).getText().toString()) < 0);
    // The composer refuses to send: it stays open and toasts the limit message.
    AppRun.view(tweet, R.id.right_button).performClick();
    AppRun.idle();
    assertFalse(tweet.isFinishing());
    assertEquals(tweet.getString(R.string.exceed_word_limit), ShadowToast.getTextOfLatestToast());
  }

  @Test public void anExpiredAccountIsSignedOutAndAskedToSignInAgain() throws Exception {
    Activity tweet = compose("新浪微博");
    // Clearing the stored tokens makes the backend reject the post, so the app signs the account
    // out, asks for a new sign-in, and stores no status.
    backend.store.records("sns/tokens").clear();
    ((EditText) AppRun.view(tweet, R.id.tweet_edit_text)).setText("再看");
    AppRun.view(tweet, R.id.right_button).performClick();
    AppRun.waitUntil("the screen to close", tweet::isFinishing);
    assertEquals(tweet.getString(R.string.need_to_relogin), ShadowToast.getTextOfLatestToast());
    assertFalse(SectionAuth.isSinaBound());
    Intent next = Shadows.shadowOf(tweet).getNextStartedActivity();
    assertEquals("com.peldevo.pad.activity.OAuthActivity", next.getComponent().getClassName());
    assertTrue(Sharing.records(backend, "statuses/update.json").isEmpty());
  }

  @Test public void severalAccountsAreChosenInTheComposerAndPostedAtOnce() throws Exception {
    // The multi-account channel opens the composer without an account chosen, and its banner shows
    // the select prompt.
    Activity tweet = compose("多帐号分享");
    AppRun.waitForText(tweet, tweet.getString(R.string.please_select_twitter));
    // Tapping the banner title opens the account popup, and the test waits for its list to fill.
    AppRun.view(tweet, R.id.top_banner_title).performClick();
    PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ListView accounts = popup.getContentView().findViewById(R.id.tweet_section_list);
    AppRun.waitUntil("the account list", () -> accounts.getChildCount() > 0);
    accounts.performItemClick(accounts.getChildAt(0), 0, 0);
    // Dismissing the popup applies the choice, so the banner shows the chosen channel's name.
    popup.dismiss();
    AppRun.waitForText(tweet, "新浪微博");
    ((EditText) AppRun.view(tweet, R.id.tweet_edit_text)).setText("一起看");
    AppRun.view(tweet, R.id.right_button).performClick();
    AppRun.waitUntil("the post", tweet::isFinishing);
    JSONObject post = Sharing.records(backend, "statuses/update.json").get(0);
    assertEquals(SectionAuth.getSinaToken(), post.getString("idlist"));
    // Unlike the single-account post, the status here is only the typed text.
    assertEquals("一起看", post.getString("status"));
  }

  @Test public void doubanSignsInOnTheWebThenBroadcasts() throws Exception {
    reader = (DetailActivity) Sharing.reader(home);
    Sharing.turnOn(reader, "豆瓣广播");
    Sharing.share(reader, "豆瓣广播");
    // Douban is unbound, so share opens its web sign-in; once the token "db-3" returns, the
    // composer follows.
    Sharing.webSignIn(reader, "db-3");
    Activity tweet = AppRun.follow();
    AppRun.waitForText(tweet, "豆瓣广播");
    AppRun.view(tweet, R.id.right_button).performClick();
    AppRun.waitUntil("the broadcast", tweet::isFinishing);
    JSONObject post = Sharing.records(backend, "share/douban.json").get(0);
    assertEquals("db-3", post.getString("sectionid"));
    // The broadcast carries the token as sectionid and includes the start of the article's share
    // content.
    assertTrue(post.getString("status").contains(reader.getItem().getShareContent().substring(0, 5)));
  }
}
