/*
 * Registers the account from params[0] under the activity's section type in the background, then
 * sets RESULT_OK (-1) with a ShareChannel extra and finishes the activity. The result is always
 * true, so onPostExecute never reads it.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.peldevo.pad.api.AccountApi;

final class ShareResultTask extends AsyncTask<String, Integer, Boolean>
{
  final WebLoginActivity activity;

  ShareResultTask(WebLoginActivity activity)
  {
    this.activity = activity;
  }

  protected final Boolean doInBackground(String[] params)
  {
    AccountApi.addSecretAccount(params[0], activity.sectionType.value, null);
    return Boolean.valueOf(true);
  }

  protected final void onPostExecute(Boolean result)
  {
    Intent data = new Intent();
    data.putExtra("ShareChannel", WebLoginActivity.createShareChannel(this.activity));
    this.activity.setResult(-1, data);
    this.activity.finish();
  }
}
