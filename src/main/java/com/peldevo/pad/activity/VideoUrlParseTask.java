/*
 * Asks a remote service to turn a page URL into a playable video URL for XGVideoShowActivity.
 * onPreExecute shows a parsing message, and doInBackground posts the encoded URL with
 * HttpUtil.httpPostWithRetry. onPostExecute either plays the returned URL or shows an error and
 * opens the original page.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.peldevo.pad.R;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

final class VideoUrlParseTask extends AsyncTask {
    /**
     * Held weakly so the task does not keep the activity alive; onPreExecute and onPostExecute do
     * nothing once it has been collected.
     */
    private WeakReference activityRef;
    /**
     * Set in doInBackground so that onPostExecute can open the original page when parsing fails.
     */
    private String url;

    protected final Object doInBackground(Object params[]) {
        return parseVideoUrl((String[]) params);
    }

    protected final void onPostExecute(Object result) {
        String videoUrl = (String) result;
        XGVideoShowActivity activity = (XGVideoShowActivity) activityRef
                .get();
        if (activity != null)
            if (!TextUtils.isEmpty(videoUrl) && !videoUrl.endsWith(".flv")) {
                activity.playVideo(videoUrl);
            } else {
                activity.showToast(R.string.video_url_parse_error);
                activity.emptyText
                        .setText(R.string.video_loading_error);
                activity.emptyProgress.setVisibility(View.GONE);
                ActivityNavigator.openUrl(activity, url);
            }
    }

    public VideoUrlParseTask(XGVideoShowActivity activity) {
        activityRef = new WeakReference(activity);
    }

    protected final void onPreExecute() {
        XGVideoShowActivity activity = (XGVideoShowActivity) activityRef
                .get();
        if (activity != null)
            activity.showLoadingText(R.string.video_url_parsing);
    }

    /**
     * Only urls[0] is used. A BaseException is printed and yields null, which onPostExecute treats
     * as a failure.
     */
    private String parseVideoUrl(String urls[]) {
        url = urls[0];
        HashMap params = new HashMap();
        params.put("url", ContentUtils.urlEncode(urls[0]));
        String videoUrl = null;
        String apiUrl = "http://api.feedreader.example/i/inside/getmp4.json?key=YOUR_API_KEY";
        try {
            videoUrl = HttpUtil.httpPostWithRetry(apiUrl, params);
        } catch (BaseException e) {
            e.printStackTrace();
        }
        return videoUrl;
    }
}
