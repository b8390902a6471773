/*
 * Dialog button handler that opens a fixed website in an external app, starts the system uninstall
 * screen for this app's package, then kills the current process. UninstallCancelListener runs the
 * same steps when the dialog is cancelled.
 */
package com.peldevo.pad.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.peldevo.pad.activity.BaseActivity;

public final class UninstallClickListener implements DialogInterface.OnClickListener {
    private final BaseActivity activity;

    public UninstallClickListener(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ActivityNavigator.openLinkExternal("http://reader.example/apps", "进入示例官网", activity);
        final Uri packageURI = Uri.parse("package:"
                + activity.getPackageName());
        final Intent uninstallIntent = new Intent(
                Intent.ACTION_DELETE, packageURI);
        activity.startActivity(uninstallIntent);
        // The process is killed right after both start calls return, whichever button was pressed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
