/*
 * Posts the edited text and the shared image as a HuaBan pin off the UI thread. The background
 * step reads the activity's text field and image url, turns the proxy url back into the source
 * path, and calls HuaBanApi.sharePin. It keeps an AppException apart from other BaseExceptions.
 * After dismissing the progress dialog, the UI step picks one outcome: api code "10001" calls
 * applyOrientation, another stored error shows its message, and otherwise a success toast closes
 * the screen while a failure toast keeps it open.
 */
package com.peldevo.pad.huaban;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.peldevo.pad.base.AppException;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.ContentUtils;

final class ShareTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Set only by the AppException catch; onPostExecute checks its code before anything else.
     */
    private AppException apiException;
    private BaseException error;
    private Dialog progressDialog;
    final HuaBanShareActivity activity;

    @Override
    protected final Boolean doInBackground(String... params) {
        return share();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        activity.dismissDialog(progressDialog);

        // The code check runs first. An AppException with any other code sets neither this branch
        // nor error, so with a false result it ends in the "share failed" toast.
        if (apiException != null && "10001".equals(apiException.getCode())) {
            activity.applyOrientation();
        } else if (error != null) {
            activity.showToast(error.getMessage());
        } else {
            if (result) {
                activity.showToast("分享成功！");
                activity.finish();
            } else {
                activity.showToast("分享失败，请重试！");
            }
        }
    }

    ShareTask(HuaBanShareActivity activity) {
        super();
        this.activity = activity;
    }

    private Boolean share() {
        Boolean shareSuccess = false;
        String tweet = activity.tweetEditText.getText().toString();
        // imageUrl holds a proxy url; decodeProxyUrl gives the path that is sent to the api.
        String originImagePath = ContentUtils.decodeProxyUrl(activity.imageUrl);
        try {
            shareSuccess = HuaBanApi.sharePin(tweet, originImagePath);
        } catch (AppException e) {
            // Catching AppException before BaseException keeps it in its own field so its code can
            // be read later.
            apiException = e;
        } catch (BaseException e) {
            error = e;
        }
        return shareSuccess;
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = activity.showProgressDialog("分享中...", new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels the task, so onPostExecute does not run.
                cancel(true);
            }

        });
    }

}
