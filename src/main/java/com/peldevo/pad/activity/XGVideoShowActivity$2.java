package com.peldevo.pad.activity;

import android.view.View;

import com.peldevo.pad.R;

/**
 * Stops playback when nothing has been buffered by the time the loading timeout fires.
 */
final class XGVideoShowActivity$2 implements Runnable {

    final XGVideoShowActivity activity;

    XGVideoShowActivity$2(XGVideoShowActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Only a buffer of exactly 0 percent counts as failure. The error text stays visible while
        // the spinner is hidden.
        if (activity.videoView.getBufferPercentage() == 0) {
            activity.emptyText.setText(R.string.video_loading_error);
            activity.emptyProgress.setVisibility(View.GONE);
            activity.videoView.stopPlayback();
        }
    }
}
