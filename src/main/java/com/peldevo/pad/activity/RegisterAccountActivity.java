/*
 * Offers third-party sign-up through Sina, Tencent and QQ buttons, plus links to the plain login
 * screen and back. onClick sends each sign-up button to startLogin, which either runs an SDK flow
 * in place or starts an SNS OAuth screen with a request code. Results come back through
 * onActivityResult or, for Tencent, through handleTencentAuth. The sinaAuthHandler field is shared
 * state: while it is set, successful activity results go to the Weibo SSO handler instead of
 * closing this screen. The source_activity extra decides what result is returned to the caller.
 */
package com.peldevo.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.peldevo.pad.R;
import com.tencent.tauth.Tencent;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.task.LoginTask;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.SectionAuth;
import com.peldevo.pad.util.TaskExecutor;

public class RegisterAccountActivity extends BaseActivity implements OnClickListener {
  /**
   * Set only by startLogin's Sina SSO path. While it is non-null, onActivityResult hands RESULT_OK
   * results to it instead of finishing, and it is cleared again at the end of that method.
   */
  public com.weibo.sdk.android.sso.SsoHandler sinaAuthHandler;
  GestureDetector gestureDetector;
  /**
   * Taken from the source_activity extra and null when the intent has no extras. The comparisons
   * below are written as constant.equals(sourceActivity), so null simply falls to their default
   * branches.
   */
  String sourceActivity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.register_enter);
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      sourceActivity = bundle.getString("source_activity");
    }
    findViewById(R.id.back).setOnClickListener(this);
    findViewById(R.id.register_by_sina).setOnClickListener(this);
    findViewById(R.id.register_by_qq).setOnClickListener(this);
    findViewById(R.id.register_enter_login).setOnClickListener(this);
    findViewById(R.id.register_by_tencent).setOnClickListener(this);
    // The detector is built once. dispatchTouchEvent feeds it every touch, so it must exist before
    // the first touch arrives.
    if (gestureDetector == null) {
      gestureDetector = new GestureDetector(this, new SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          // A mostly horizontal swipe to the right goes back
          if (e1 != null && e2 != null) {
            // Example: a fling from (100, 500) to (300, 540) gives deltaX 200 and deltaY 40, which
            // closes the screen. A leftward fling gives a negative deltaX and never does.
            int deltaY = (int) Math.abs(e1.getY() - e2.getY());
            int deltaX = (int) (e2.getX() - e1.getX());
            if (deltaX > 150 && deltaX > deltaY) {
              onBackPressed();
            }
          }
          // The fling is not consumed here; the base listener's result is passed on.
          return super.onFling(e1, e2, velocityX, velocityY);
        }
      });
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.register_by_sina:
      startLogin(this, SectionType.SINA);
      break;
    case R.id.register_by_tencent:
      startLogin(this, SectionType.TENCENT);
      break;
    case R.id.register_by_qq:
      startLogin(this, SectionType.QQ);
      break;
    case R.id.register_enter_login:
      ActivityNavigator.openLogin(this);
      break;
    case R.id.back:
      onBackPressed();
      break;
    default:
      break;
    }
  }

  /**
   * Sina uses the in-place SSO handler only when NetworkUtil reports the Weibo service. Without
   * it, Sina drops to the final else and opens SNS OAuth with request code 257. The Tencent button
   * uses the Tencent SDK login, and QQ uses SNS OAuth with 275.
   */
  private void startLogin(final BaseActivity activity, SectionType sectionType) {
    if (SectionType.SINA == sectionType && NetworkUtil.hasWeiboService(activity)) {
      com.weibo.sdk.android.Weibo authInfo = com.weibo.sdk.android.Weibo.getInstance("YOUR_WEIBO_APP_KEY",
          "http://in-api.example/static/sina/callback.php");
      // Stored on the field so onActivityResult can forward the SSO result to this handler.
      sinaAuthHandler = new com.weibo.sdk.android.sso.SsoHandler(activity, authInfo);
      sinaAuthHandler.authorize(new RegisterWeiboAuthListener(this, activity));
    } else if (SectionType.TENCENT == sectionType) {
      Tencent mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", activity);
      mTencent.login(activity, "all", new RegisterQQListener(this, (byte) 0));
    } else if (SectionType.QQ == sectionType) {
      // Request code 275 is what onActivityResult matches, together with result code 10038, to
      // sync the QQ channels.
      SectionAuth.startSnsOAuth(activity, sectionType, 275);
    } else {
      SectionAuth.startSnsOAuth(activity, sectionType, 257);
    }
  }

  /**
   * A null token only shows a failure toast. When opened from FirstInActivity, a first-use LoginTask
   * runs; otherwise the channels are synced. Both paths receive accessToken then openId, in that
   * order.
   */
  static void handleTencentAuth(RegisterAccountActivity activity, String accessToken, String openId) {
    if (accessToken == null) {
      ActivityNavigator.showToastText("授权失败", activity);
    } else if ("FirstInActivity".equals(activity.sourceActivity)) {
      // The credentials travel in the LoginTask constructor, so the task runs with an empty
      // argument array.
      TaskExecutor.execute(new LoginTask(activity, SectionType.TENCENT, new String[] { accessToken, openId }),
          new String[0]);
    } else {
      activity.syncChannels(SectionType.TENCENT, new String[] { accessToken, openId });
    }
  }

  @Override
  public void finish() {
    super.finish();
    // Every finish, whether from back, a fling or a result branch, gets the same slide-out
    // animation.
    overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A successful result without an SSO flow in progress means sign-up finished elsewhere, so
    // this screen returns RESULT_OK and closes. The extras it returns depend on sourceActivity.
    if (resultCode == Activity.RESULT_OK) {
      if (sinaAuthHandler == null) {
        // A share caller gets back a ShareChannel for the default community section, built from
        // AccountUtil's default section id with type PELDEVO.
        if ("share".equals(sourceActivity)) {
          Section section = new Section();
          section.setId(AccountUtil.getDefaultSectionId());
          section.setSectionType(SectionType.PELDEVO);
          section.setTitle("悦读社区");
          ShareChannel shareChannel = new ShareChannel();
          shareChannel.shareType = ShareChannel.getShareTypeBySectionType(SectionType.PELDEVO);
          shareChannel.section = section;
          Intent result = new Intent();
          result.putExtra("ShareChannel", shareChannel);
          setResult(Activity.RESULT_OK, result);
          finish();
        } else if ("CommentActivity".equals(sourceActivity)) {
          setResult(Activity.RESULT_OK, new Intent());
          finish();
        } else {
          setResult(Activity.RESULT_OK);
          finish();
        }
      } else {
        sinaAuthHandler.authorizeCallBack(requestCode, resultCode, data);
      }
    } else if (requestCode == 275 && resultCode == 10038) {
      syncChannels(SectionType.QQ, new String[] { com.cyou.sharesdk.token.TencentTokenStore.loadToken(getApplicationContext()).accessToken,
          com.cyou.sharesdk.token.TencentTokenStore.loadToken(getApplicationContext()).openId });
      // The early return skips the reset below, so sinaAuthHandler keeps its value on this path.
      return;
    }
    // Reached after a forwarded SSO result, a RESULT_OK finish or an unhandled result. In each
    // case any pending SSO handler is dropped.
    sinaAuthHandler = null;
  }

  @Override
  public final void applyTheme() {
    super.applyTheme();
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Views still receive every touch first. The value returned to the caller is the gesture
    // detector's, not the view hierarchy's.
    super.dispatchTouchEvent(ev);
    return gestureDetector.onTouchEvent(ev);
  }
}
