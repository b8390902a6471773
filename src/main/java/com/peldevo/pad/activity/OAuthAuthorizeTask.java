/*
 * Fetches the OAuth authorization page address in the background and loads it into the OAuth
 * activity's web view. For RENREN, SINA and QQ sections the request token is cleared; every other
 * type first obtains a request token from the activity's auth client before the authorization URL
 * is asked for. Any exception is logged and kept in error, so onPostExecute shows the
 * network-unavailable toast instead of loading a page.
 */
package com.peldevo.pad.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import com.peldevo.pad.R;
import com.peldevo.pad.model.SectionType;

final class OAuthAuthorizeTask extends AsyncTask {

	
	
	
    OAuthAuthorizeTask(OAuthActivity oauthactivity) {
        super();
        activity = oauthactivity;
    }

    private String authorize() {
        String url = null;
        try {
            if(activity.sectionType==SectionType.RENREN||activity.sectionType==SectionType.SINA||activity.sectionType==SectionType.QQ){
                activity.requestToken=null;
            } else {
                activity.requestToken = activity.authClient.getRequestToken();
            }

            url = activity.authClient.getAuthorizationUrl(); //请求认证页面地址
        } catch (Exception exception) {
            Log.w("wdp", "AuthorizeTask", exception);
            error = exception;
        }

        return url;
    }

    protected final Object doInBackground(Object params[]) {
        return authorize();
    }

    protected final void onPostExecute(Object result) {
        String url = (String) result;
        activity.dismissDialog(dialog);
        if (error != null) {
            activity.showToast(R.string.network_unavailable);
        } else if (url != null) {
            activity.webView.loadUrl(url);
            Log.d("wdp", "result"+url);
        }

    }

    final OAuthActivity activity;
    Exception error = null;
    Dialog dialog = null;
}
