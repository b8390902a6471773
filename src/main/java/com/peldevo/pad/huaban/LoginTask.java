/*
 * Runs a HuaBan login off the UI thread for HuaBanLoginActivity. onPreExecute shows a cancelable
 * progress dialog, doInBackground passes email and password to HuaBanApi.login, and onPostExecute
 * dismisses the dialog. It then toasts any stored error and either flags the activity as logged in
 * and calls onMenuTouch, or toasts a failure. The caught exception is kept in a field because it
 * can only be shown on the UI thread.
 */
package com.peldevo.pad.huaban;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.peldevo.pad.base.BaseException;

public final class LoginTask extends AsyncTask<String, Void, Boolean> {

    private BaseException error = null;
    private Dialog progressDialog = null;
    final HuaBanLoginActivity activity;

    @Override
    protected final Boolean doInBackground(String... params) {
        return login(params);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        activity.dismissDialog(progressDialog);

        if (error != null) {
            activity.showToast(error.getMessage());
        }

        // When an exception was caught, the result stays false, so the user sees the error message
        // and then the generic failure toast.
        if (result) {
            activity.loginSucceeded = true;
            activity.onMenuTouch();
        } else {
            activity.showToast("登录失败，请重试！");
        }
    }

    public LoginTask(HuaBanLoginActivity activity) {
        super();
        this.activity = activity;
    }

    private Boolean login(String... params) {
        // params must hold the email at index 0 and the password at index 1.
        String email = params[0];
        String passwd = params[1];
        Boolean loginSuccess = false;
        try {
            loginSuccess = HuaBanApi.login(email, passwd);
        } catch (BaseException e) {
            error = e;
        }
        return loginSuccess;
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = activity.showProgressDialog("登录中...", new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels the task, and AsyncTask then runs onCancelled
                // instead of onPostExecute.
                cancel(true);
            }
        });
    }

}
