/*
 * Logs in for ClientLoginActivity off the UI thread behind a cancelable progress dialog. execute
 * must be given the username and password as the first two strings. doInBackground passes them to
 * activity.login and keeps any BaseException. onPostExecute closes the dialog, shows a toast on
 * failure and reports the result back to the activity.
 */
package com.peldevo.pad.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.peldevo.pad.base.BaseException;

public final class LoginTask extends AsyncTask {
    final ClientLoginActivity activity;
    private BaseException exception;
    private Dialog progressDialog;

    public LoginTask(ClientLoginActivity clientloginactivity) {
        super();
        progressDialog = null;
        exception = null;
        activity = clientloginactivity;
    }

    protected final Object doInBackground(Object params[]) {
        return login((String[]) params);
    }

    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        activity.dismissDialog(progressDialog);
        // A thrown BaseException shows its own message, and a plain false shows the generic text.
        // onLoginResult is called in both cases.
        if (exception != null)
            activity.showToast(exception.getMessage());
        else if (!success.booleanValue())
            activity.showToast("\u767B\u5F55\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5\uFF01");
        activity.onLoginResult(success);
    }

    /**
     * Expects credentials[0] as the username and credentials[1] as the password.
     */
    private Boolean login(String credentials[]) {
        String username = credentials[0];
        String password = credentials[1];
        boolean success;
        try {
            success = activity.login(username, password);
        } catch (BaseException baseexception) {
            // The exception is stored for onPostExecute and the result is forced to false, so
            // onLoginResult always gets a non-null Boolean.
            exception = baseexception;
            success = false;
        }
        return Boolean.valueOf(success);
    }

    protected final void onPreExecute() {
        String message = "\u767B\u5F55\u4E2D...";
        DialogInterface.OnCancelListener oncancellistener = new DialogInterface.OnCancelListener() {

            public final void onCancel(
                    DialogInterface dialog) {
                // Cancelling the dialog cancels the task. AsyncTask then skips onPostExecute, so
                // onLoginResult is not called.
                cancel(true);
            }
        };
        progressDialog = activity.showProgressDialog(message, oncancellistener);
    }
}
