/*
 * Publishes through the activity's publish method off the UI thread, behind a cancellable progress
 * dialog, and reports the outcome on the UI thread. doInBackground turns failures into the expired
 * and error fields. onPostExecute checks those two before it looks at the result: an expired
 * session goes to onAuthExpired and a stored error shows its message. Otherwise success shows a
 * toast and finishes the activity, and anything else shows a failure toast. publishType 2 selects
 * the forwarding wording of both toasts.
 */
package com.peldevo.pad.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.peldevo.pad.R;
import com.peldevo.pad.base.AppException;
import com.peldevo.pad.base.BaseException;

final class SendTweetTask extends AsyncTask<Object, Integer, Boolean>
{
  final TweetActivity activity;
  private Dialog progressDialog = null;
  private boolean expired = false;
  private BaseException error = null;

  SendTweetTask(TweetActivity activity)
  {
    this.activity = activity;
  }

  protected final Boolean doInBackground(Object[] params)
  {
    boolean published = false;
    try
    {
      published = this.activity.publish();
    }
    catch (AppException appException)
    {
      // Only codes "10001" and "10004" are kept; any other AppException is dropped, published
      // stays false and the generic failure toast appears.
      if (appException.getCode().equals("10001"))
        this.expired = true;
      else if (appException.getCode().equals("10004"))
        this.error = appException;
    }
    catch (BaseException baseException)
    {
      this.error = baseException;
    }
    return Boolean.valueOf(published);

  }

  protected final void onPostExecute(Boolean result)
  {
    // Dismissed first so the dialog closes on every path, including the early returns below.
    activity.dismissDialog(this.progressDialog);

    if (this.expired)
    {
      this.activity.onAuthExpired();
      return;
    }


    if (error != null){
      activity.showToast(error.getMessage());
      return;
    } 

    if (result) {
      if (activity.publishType != 2)
        activity.showToast(R.string.news_success);
      else
        activity.showToast(R.string.news_forward_success);
      this.activity.finish();
      return;
    } 
    
    if (activity.publishType != 2) {
      activity.showToast(R.string.news_fail);
    } else {
      activity.showToast(R.string.news_forward_fail);
    }
    
    
  }

  protected final void onPreExecute()
  {
    // Whether item is null picks which of the two dialog texts is shown; both dialogs cancel this
    // task when the user cancels them.
    if (activity.item == null) {
      this.progressDialog = this.activity.showProgressDialog("发布中...", new DialogInterface.OnCancelListener()
      {
        public final void onCancel(DialogInterface dialog)
        {
          SendTweetTask.this.cancel(true);
        }
      });
      return;
    } 
    this.progressDialog = this.activity.showProgressDialog("转发中...", new DialogInterface.OnCancelListener()
    {
      public final void onCancel(DialogInterface dialog)
      {
        SendTweetTask.this.cancel(true);
      }
    });
  }
}
