/*
 * Lets a logged-in user give a typed reward amount to a section. onCreate closes the screen at
 * once unless the sectionId and sectionType extras are present and an account is logged in.
 * Otherwise it pre-fills 3 and starts CoinLoadTask. The reward button checks the typed amount
 * against rewardLimit, then starts RewardTask, either at once or after a confirmation dialog.
 */
package com.peldevo.pad.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.TaskExecutor;

public class RewardActivity extends BaseActivity implements View.OnClickListener {
  String sectionId;
  int sectionType;
  /**
   * This starts at 0. Until something raises it, every positive amount fails the count <
   * rewardLimit check and gets the account_money_error toast.
   */
  long rewardLimit = 0;

  EditText rewardCountInput;
  TextView accountCoinView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.reward_view);
    ScreenLayoutHelper.applyRightPanelLayout(this);
    final Intent intent = getIntent();
    sectionId = intent.getStringExtra("sectionId");
    // -1 marks a missing sectionType extra, which closes the screen together with a missing
    // sectionId or no login.
    sectionType = intent.getIntExtra("sectionType", -1);
    if (sectionId == null || sectionType == -1 || !AccountUtil.isLoggedIn()) {
      finish();
      return;
    }
    setLeftButton(R.drawable.btn_back, this);
    setBannerTextRes(R.string.reward);
    rewardCountInput = (EditText) findViewById(R.id.reward_count);
    accountCoinView = (TextView) findViewById(R.id.account_coin);
    findViewById(R.id.btn_reward).setOnClickListener(this);
    findViewById(R.id.score_desc).setOnClickListener(this);
    // The amount defaults to 3, below the confirmation threshold.
    rewardCountInput.setText("3");
    TaskExecutor.start(new CoinLoadTask(this));
  }

  @Override
  public final void applyTheme() {
    super.applyTheme();
    themeHelper.setViewBackground(this, R.id.content_view, R.drawable.background);
    themeHelper.setViewBackground(this, R.id.reward_count, R.drawable.bg_register_text);
    themeHelper.setViewBackground(this, R.id.btn_reward, R.drawable.bg_favtag_confirm);
    themeHelper.setTextColor(this, R.id.account_coin_before, R.color.app_recommend_desc_color);
    themeHelper.setTextColor(this, R.id.account_coin_after, R.color.app_recommend_desc_color);
    themeHelper.setTextColor(this, R.id.score_desc, R.color.reward_score_desc_color);
    themeHelper.setTextColor(this, R.id.reward_count, R.color.login_register_edit_text_color);
    themeHelper.setTextColor(this, R.id.btn_reward, R.color.detail_favtag_button_confirm);
    this.rewardCountInput.setHintTextColor(getResources().getColor(themeHelper.resolveColorRes(R.color.welcome_subtitle_text_color)));
  }

  @Override
  public void onBackPressed() {
    finish();
    overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.left_button:
      onBackPressed();
      break;
    case R.id.score_desc:
      ActivityNavigator.openInternalBrowser(this, "http://3g.example/levelrules", "悦读用户积分介绍");
      break;
    case R.id.btn_reward:
      final String rewardCount = rewardCountInput.getText().toString();
      // isDigitsOnly rejects signs, decimal points and spaces. So the count <= 0 branch is reached
      // only for strings of zeros such as 0 or 000.
      if (!TextUtils.isEmpty(rewardCount) && TextUtils.isDigitsOnly(rewardCount)) {
        try {
          // Twenty or more digits, such as 99999999999999999999, exceed Long.MAX_VALUE and throw.
          // The catch below turns that into a too-large toast.
          final long count = Long.parseLong(rewardCount);
          // The upper bound is strict: with rewardLimit 50, an amount of 49 is accepted and 50 is
          // rejected.
          if (count > 0 && count < rewardLimit) {
            // Larger rewards ask for confirmation first
            if (count >= 20) {
              TaskExecutor.createDialogBuilder(this).setMessage("确定打赏：" + count + " 个贝壳？")
                  .setPositiveButton(R.string.reward, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      TaskExecutor.start(new RewardTask(RewardActivity.this));
                    }
                  })
                  .setNegativeButton(R.string.cancel, null)
                  .show();
            } else {
              TaskExecutor.start(new RewardTask(this));
            }
          } else if (count <= 0) {
            ActivityNavigator.showToastText("请输入大于零的数值", this);
          } else {
            ActivityNavigator.showToast(R.string.account_money_error, this);
          }
        } catch (Exception e) {
          ActivityNavigator.showToastText("输入数值过大", this);
        }
      } else {
        ActivityNavigator.showToast(R.string.reward_hint, this);
      }
      break;
    default:
      break;
    }
  }
}
