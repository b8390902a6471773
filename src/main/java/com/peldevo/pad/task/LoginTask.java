/*
 * Logs a user in on a background thread, then syncs the section list and stores the account before
 * the UI reacts. doLogin picks the path from sectionType: PELDEVO posts username and password to
 * the login endpoint, and any other type passes the credential array to AccountApi.snsLogin.
 * Success needs both a user and a sync result, after which doLogin saves the user, the linked
 * social section and the synced sections. onPostExecute then shows a toast and starts the sync
 * service when online. It then calls the callback, restarts home on first use, or finishes the
 * activity. Failures reach the UI thread through error.
 */
package com.peldevo.pad.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.activity.manager.SyncAndUpdateService;
import com.peldevo.pad.api.AccountApi;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.api.SectionSync;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.SyncResult;
import com.peldevo.pad.model.UserInfo;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.SectionAuth;

import java.util.HashMap;
import java.util.Map;

public final class LoginTask
  extends AsyncTask<Object, Void, UserInfo>
{
  private LoginCallback callback;
  private BaseActivity activity;
  /**
   * Set only on the worker thread in doLogin and read in onPostExecute, where its message is what
   * the user sees.
   */
  private BaseException error = null;
  /**
   * True only from the three-argument constructor. Success then clears app_first_use and restarts
   * home.
   */
  private boolean firstUse = false;
  private Dialog progressDialog = null;

  private String[] credentials;
  private String password;
  private String username;

  /**
   * Stays null unless the section sync returned a result. onPostExecute treats a user without it
   * as a failed sign-in.
   */
  private SyncResult syncResult;
  private SectionType sectionType;
  /**
   * False syncs sections by the account's user id alone. True sends the locally held sections
   * along with the user id.
   */
  private boolean syncSectionList = false;

  /**
   * Social-login constructor with no callback: credentials go to snsLogin for the given type, and
   * success finishes the activity.
   */
  public LoginTask(BaseActivity activity, SectionType sectionType, String[] credentials, boolean syncSectionList)
  {
    this.credentials = credentials;
    this.activity = activity;
    this.sectionType = sectionType;
    this.syncSectionList = syncSectionList;
  }

  public LoginTask(BaseActivity activity, SectionType sectionType, String[] credentials, boolean syncSectionList, LoginCallback callback)
  {
    this.credentials = credentials;
    this.activity = activity;
    this.sectionType = sectionType;
    this.syncSectionList = syncSectionList;
    this.callback = callback;
  }

  /**
   * First-use constructor: it always syncs the local section list, and on success restarts home
   * instead of finishing.
   */
  public LoginTask(BaseActivity activity, SectionType sectionType, String[] credentials)
  {
    this.credentials = credentials;
    this.activity = activity;
    this.sectionType = sectionType;
    this.syncSectionList = true;
    this.firstUse = true;
  }

  /**
   * Fixing the type to PELDEVO makes doLogin post the username and password to the login endpoint
   * instead of calling snsLogin.
   */
  public LoginTask(BaseActivity activity, String username, String password, boolean syncSectionList)
  {
    this.username = username;
    this.password = password;
    this.activity = activity;
    this.syncSectionList = syncSectionList;
    this.sectionType = SectionType.PELDEVO;
  }

  protected UserInfo doInBackground(Object[] params)
  {
    return doLogin();
  }

  protected void onPostExecute(UserInfo userInfo)
  {
    // Dismissed before any branch, so the dialog closes on failure as well as on success.
    this.progressDialog.dismiss();

    if (this.error != null) {
      Toast.makeText(this.activity, this.error.getMessage(), 0).show();
      return;
    }

    // userInfo can be non-null while syncResult is null, when the sync call returned null. That
    // case falls through to the sign-in failed toast.
    if ((userInfo != null) && (syncResult != null)) {
      if (NetworkUtil.isNetworkConnected()) {
        // start the background sync service in update mode 3
        Context context = this.activity;
        Intent intent = new Intent();
        intent.putExtra("UpdateMode", 3);
        intent.setClass(context, SyncAndUpdateService.class);
        context.startService(intent);
      }
      ActivityNavigator.showToast(R.string.enter_success, this.activity);

      // A callback takes precedence over first use, which takes precedence over the default
      // finish.
      if (this.callback != null) {
        this.callback.onLoginSuccess();
        return;
      } else if (this.firstUse) {
        ConfigPrefs.putConfigBoolean("app_first_use", false, this.activity);
        ActivityNavigator.restartHome(this.activity);
        return;
      } else {
        // For QQ logins where DeviceUtil reports that QQ is not installed, a qq_login_success_code
        // broadcast is sent before finishing.
        if ((sectionType == SectionType.QQ) && (!DeviceUtil.isQqInstalled())) {
          Intent intent = new Intent("qq_login_success_code");
          this.activity.sendBroadcast(intent);
        }
        // -1 is Activity.RESULT_OK, telling the caller the login succeeded.
        this.activity.setResult(-1);
        this.activity.finish();
      }
      return;
    }

    activity.showToast(R.string.signin_failed);
  }

  /**
   * Cancelling the progress dialog cancels the task with interruption allowed. AsyncTask then
   * calls onCancelled instead of onPostExecute.
   */
  protected void onPreExecute() {
    progressDialog = activity.showProgressDialog("登录中...", new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface dialogInterface) {
        LoginTask.this.cancel(true);
      }
    });
  }

  private UserInfo doLogin()
  {
    UserInfo userInfo = null;
    Section section = null;
    try
    {
      // Every type except PELDEVO goes through snsLogin. Its result holds the user at index 0 and
      // the linked section at index 1.
      if (sectionType != SectionType.PELDEVO) {
        Object[] result = AccountApi.snsLogin(this.credentials, sectionType);
        if (result != null) {
          userInfo = (UserInfo)result[0];
          section = (Section)result[1];
        }
      } else {
        Map<String, String> userPassMap = new HashMap<String, String>();
        userPassMap.put("username", username);
        userPassMap.put("password", password);
        userInfo = AccountApi.parseUserInfo(HttpUtil.httpPostWithRetry("https://api.newsreader.example/i/user/login.json?key=YOUR_API_KEY", userPassMap));
      }

      // Covers both a null snsLogin result and a reply that parseUserInfo could not turn into a
      // user.
      if (userInfo == null) {
        error = new BaseException("登录失败，请检查用户名和密码！");
        return null;
      }
    } catch (BaseException e) {
      error = e;
      return null;
    }

    SectionManager sectionManager = SectionManager.getInstance();
    // Any exception from syncing, checked or not, becomes one sync-failed message. It ends the
    // login before anything has been saved.
    try {
      if (!syncSectionList)
        syncResult = SectionSync.syncSectionsByAccount(userInfo.getUserId());
      else
        syncResult = SectionSync.syncSections(sectionManager.getSections(), userInfo.getUserId(), null);
    }
    catch (Exception ex) {
      Log.w("LoginAndSyncSectionListTask", "syncSectionList", ex);
      error = new BaseException("同步频道列表失败，请重试！");
      return null;
    }

    // Saving only happens after a sync result exists, so a null result leaves the stored user,
    // accounts and sections unchanged.
    if (syncResult != null) {
      AccountUtil.saveUserInfo(userInfo);
      AccountApi.syncAccounts();
      // Only SINA, TENCENT, QQ and RENREN sections are saved; a section of any other type is
      // ignored.
      if (section != null)
        if (section.getSectionType() == SectionType.SINA)
          SectionAuth.saveSinaSection(section);
        else if (section.getSectionType() == SectionType.TENCENT)
          SectionAuth.saveTencentSection(section);
        else if (section.getSectionType() == SectionType.QQ)
          SectionAuth.saveQqSection(section);
        else if (section.getSectionType() == SectionType.RENREN) {
          SectionAuth.saveRenrenSection(section);
        }
      // The synced list replaces the in-memory sections and its version is stored. A favourites
      // sync is then started.
      sectionManager.setSections(syncResult.getSectionList());
      ConfigPrefs.putConfigString("section_list_version", syncResult.getSectionListVersion(), this.activity);
      ActivityNavigator.startFavSync(this.activity, false);
    }

    return userInfo;
  }
}
