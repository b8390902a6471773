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

/**
 * The activity is held weakly so this task does not keep it alive. Both callbacks do nothing once
 * it is gone.
 */
final class VideoUrlParseTask extends AsyncTask {
    private WeakReference activityRef;
    private String url;

    protected final Object doInBackground(Object aobj[]) {
        return parseVideoUrl((String[]) aobj);
    }

    protected final void onPostExecute(Object obj) {
        String s = (String) obj;
        XGVideoShowActivity xgvideoshowactivity = (XGVideoShowActivity) activityRef
                .get();
        if (xgvideoshowactivity != null)
            if (!TextUtils.isEmpty(s) && !s.endsWith(".flv")) {
                xgvideoshowactivity.playVideo(s);
            } else {
                xgvideoshowactivity.showToast(R.string.video_url_parse_error);
                xgvideoshowactivity.emptyText
                        .setText(R.string.video_loading_error);
                xgvideoshowactivity.emptyProgress.setVisibility(View.GONE);
                ActivityNavigator.openUrl(xgvideoshowactivity, url);
            }
    }

    public VideoUrlParseTask(XGVideoShowActivity xgvideoshowactivity) {
        activityRef = new WeakReference(xgvideoshowactivity);
    }

    protected final void onPreExecute() {
        XGVideoShowActivity xgvideoshowactivity = (XGVideoShowActivity) activityRef
                .get();
        if (xgvideoshowactivity != null)
            xgvideoshowactivity.showLoadingText(R.string.video_url_parsing);
    }

    private String parseVideoUrl(String as[]) {
        // The URL is kept so onPostExecute can fall back to it. Only the first argument is used.
        url = as[0];
        HashMap hashmap = new HashMap();
        hashmap.put("url", ContentUtils.urlEncode(as[0]));
        String s = null;
        String s1 = "http://api.feedreader.example/i/inside/getmp4.json?key=YOUR_API_KEY";
        try {
            // A failed request is only logged and null is returned, which onPostExecute treats as
            // a parse failure.
            s = HttpUtil.httpPostWithRetry(s1, hashmap);
        } catch (BaseException baseexception) {
            baseexception.printStackTrace();
        }
        return s;
    }
}
