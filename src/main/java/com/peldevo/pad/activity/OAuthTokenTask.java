/*
 * Exchanges a callback URL for a token pair in the background and passes the result to the
 * activity's syncChannels together with its section type.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;
import android.util.Log;

final class OAuthTokenTask extends AsyncTask {



    OAuthTokenTask(OAuthActivity oauthactivity) {
        super();
        activity = oauthactivity;
    }

    protected final Object doInBackground(Object params[]) {
        // The varargs array must itself be a String[], or this cast throws.
        String[] urls = (String[]) params;
        Log.d("wdp", "5555");
        return OAuthActivity.fetchTokenAndSecret(activity, urls[0]);
    }

    protected final void onPostExecute(Object result) {
        String tokens[] = (String[]) result;
        activity.syncChannels(activity.sectionType, tokens);
        Log.d("wdp", "6666");
    }

    final OAuthActivity activity;
}
