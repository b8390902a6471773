/*
 * Dialog cancel handler that opens a fixed website in an external app, starts the system uninstall
 * screen for this app's package, then kills the current process. UninstallClickListener does the
 * same steps when a dialog button is pressed.
 */
package com.peldevo.pad.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.peldevo.pad.activity.BaseActivity;

public final class UninstallCancelListener implements DialogInterface.OnCancelListener {
    private final BaseActivity activity;

    public UninstallCancelListener(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
    	ActivityNavigator.openLinkExternal("http://reader.example/apps", "进入示例官网", activity);
        final Uri packageURI = Uri.parse("package:"
                + activity.getPackageName());
        final Intent uninstallIntent = new Intent(
                Intent.ACTION_DELETE, packageURI);
        activity.startActivity(uninstallIntent);
        // The process is killed right after both start calls return.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
