/*
 * Tests of the reward screen, both reached through openReward, which signs in, walks from home to
 * the article's more menu and waits for the balance to load. Each test types an amount, presses
 * the button and checks the shown balance, the toast and the coin field the backend keeps.
 */
package com.peldevo.pad.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.R;
import com.peldevo.pad.activity.RewardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rewarding the section of an article with coins, from the reader's "more" menu. */
@RunWith(PadTestRunner.class)
public class RewardTest {

  /** Signed in as reader (50 coins): home → section → article → more → reward. */
  static Activity openReward() throws Exception {
    Activity home = AppRun.home();
    AppRun.signIn(home, "reader", "secret");
    PersonalPageTest.tap(home, "科技前沿");
    Activity list = AppRun.follow();
    PersonalPageTest.tap(list, "科技前沿：关于芯片的最新消息");
    Activity reader = AppRun.follow();
    AppRun.view(reader, R.id.more_btn).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.menu_reward).performClick();
    Activity reward = AppRun.follow();
    assertTrue(reward instanceof RewardActivity);
    // Both tests start from this loaded balance of 50.
    AppRun.waitUntil("the balance", () -> "50".equals(((TextView) reward.findViewById(R.id.account_coin)).getText().toString()));
    return reward;
  }

  @Test public void rewardingPaysTheCountAndShowsTheBalanceLeft() throws Exception {
    Backend backend = AppRun.backend();
    Activity reward = openReward();
    ((TextView) AppRun.view(reward, R.id.reward_count)).setText("5");
    AppRun.view(reward, R.id.btn_reward).performClick();
    // 50 − 5 = 45, on screen and, below, in the backend.
    AppRun.waitForText(reward, "45");
    assertEquals("打赏成功！", ShadowToast.getTextOfLatestToast());
    assertEquals("45", backend.store.userField("reader", "coin", null));
  }

  @Test public void theWholeBalanceOrMoreIsRefusedWithoutAsking() throws Exception {
    Backend backend = AppRun.backend();
    Activity reward = openReward();
    ((TextView) AppRun.view(reward, R.id.reward_count)).setText("50");
    AppRun.view(reward, R.id.btn_reward).performClick();
    // Only an idle, no wait: the refusal needs no server reply, so it has shown once the looper
    // settles.
    AppRun.idle();
    // An amount equal to the balance, 50, is refused and neither the screen nor the backend
    // changes.
    assertEquals(reward.getString(R.string.account_money_error), ShadowToast.getTextOfLatestToast());
    assertEquals("50", ((TextView) reward.findViewById(R.id.account_coin)).getText().toString());
    assertEquals("50", backend.store.userField("reader", "coin", null));
  }
}
