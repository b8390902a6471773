/*
 * Exercises the app's update check against the backend's app_version data. The check runs from the
 * settings row "检查更新", at the home's start, or as a direct automatic UpdateChecker run on its own
 * thread. Helpers set a newer version, wait for the update dialog that follows a given one, and
 * press one of its buttons. The tests check the up-to-date toast, the download and what happens to
 * the downloaded package, and how "later" and "skip" hold back the automatic check through the
 * app_update_notify_time setting.
 */
package com.peldevo.pad.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;

import com.peldevo.backend.Backend;
import com.peldevo.pad.AppRun;
import com.peldevo.pad.PadTestRunner;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.update.FileDownloader;
import com.peldevo.update.UpdateChecker;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check from the settings and at the home's start: "ok", a newer version, skip, later, download. */
@RunWith(PadTestRunner.class)
public class UpdateTest {
  /**
   * Set before each test, so newerVersion and the download count can reach its store.
   */
  Backend backend;

  @Before public void up() throws Exception {
    backend = AppRun.backend();
  }

  void newerVersion() throws Exception {
    // Version 3.1 with code 67 and this description are what updateDialog expects to find in the
    // dialog's message.
    backend.store.setData("app_version", "{\"version_code\": 67, \"version\": \"3.1\", \"description\": \"新增夜间模式\"}");
  }

  /** Waits for the update dialog that follows the given one. */
  static AlertDialog updateDialog(AlertDialog before) {
    // The dialog is compared by identity with the one passed in, so an older dialog never counts.
    // Pass null when no dialog has been shown yet.
    AppRun.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("版本号：3.1"));
    assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("新增夜间模式"));
    return dialog;
  }

  static void press(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    AppRun.idle();
  }

  /** Runs an automatic (not manual) check to its end. */
  static void autoCheck(Activity home) throws Exception {
    // false makes this an automatic check. UpdateChecker runs as a thread, so start and join
    // finish the check, and idling then lets any dialog it posted appear.
    UpdateChecker checker = new UpdateChecker(home, false);
    checker.start();
    checker.join();
    AppRun.idle();
  }

  @Test public void noUpdateWhenTheServerSaysOk() throws Exception {
    Activity settings = SettingsTest.settings();
    SettingsTest.click(settings, "检查更新");
    // The backend's default version data makes a manual check end in the up-to-date toast.
    AppRun.waitUntil("the up-to-date toast", () -> "目前已经是最新版！".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test public void newerVersionDownloadsThePackage() throws Exception {
    newerVersion();
    Activity settings = SettingsTest.settings();
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    SettingsTest.click(settings, "检查更新");
    press(updateDialog(before), DialogInterface.BUTTON_POSITIVE);
    // The positive button downloads the package, which the backend records as one request for
    // "files".
    AppRun.waitUntil("the package download", () -> backend.store.records("files").size() == 1);
    // Joins every running FileDownloader so that the file, the notification and any install have
    // settled before the assertions.
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t instanceof FileDownloader) {
        t.join();
      }
    }
    NotificationManager nm = (NotificationManager) settings.getSystemService(Activity.NOTIFICATION_SERVICE);
    // After the download there is no notification 1, the apks directory is empty, and no install
    // activity was started.
    assertNull(Shadows.shadowOf(nm).getNotification(1));
    // The stand-in's package is not signed as the app is, so installApk deletes it and installs nothing.
    assertEquals(0, new File(AppStorage.getApksDir(settings)).list().length);
    assertNull(Shadows.shadowOf(settings.getApplication()).getNextStartedActivity());
  }

  @Test public void remindLaterAndSkipHoldBackTheAutomaticCheck() throws Exception {
    newerVersion();
    Activity home = AppRun.home();
    AlertDialog dialog = updateDialog(null);
    // The negative button stores a nonzero remind time.
    press(dialog, DialogInterface.BUTTON_NEGATIVE);
    long later = ConfigPrefs.getConfigLong("app_update_notify_time", home);
    assertTrue(later > 0);
    autoCheck(home);
    // An automatic check right away shows no new dialog, so the latest one is still the first.
    assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    // Moving the stored time back by 25 hours, which is more than a day, lets the next automatic
    // check show the dialog again.
    ConfigPrefs.putConfigLong("app_update_notify_time", later - 25 * 3600 * 1000L, home);
    autoCheck(home);
    AlertDialog again = updateDialog(dialog);
    // The neutral button skips this version. Even with the remind time reset to 0, the next
    // automatic check shows no dialog.
    press(again, DialogInterface.BUTTON_NEUTRAL);
    ConfigPrefs.putConfigLong("app_update_notify_time", 0, home);
    autoCheck(home);
    assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
  }
}
