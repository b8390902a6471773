package com.peldevo.pad.activity;

import android.support.v4.media.TransportPerformer;

final class XGVideoShowActivity$1 extends TransportPerformer {

    final XGVideoShowActivity activity;

    XGVideoShowActivity$1(XGVideoShowActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Hides the loading overlay before playback starts.
     */
    public final void onStart() {
        activity.setLoadingVisible(false);
        activity.videoView.start();
    }

    public final void onPause() {
        activity.videoView.pause();
    }

    public final void onStop() {
        activity.videoView.pause();
    }

    public final long onGetDuration() {
        return (long) activity.videoView.getDuration();
    }

    public final long onGetCurrentPosition() {
        return (long) activity.videoView.getCurrentPosition();
    }

    /**
     * The position is cast to int, so values beyond Integer.MAX_VALUE ms (about 24.8 days) wrap.
     */
    public final void onSeekTo(long position) {
        activity.videoView.seekTo((int) position);
    }

    public final boolean onIsPlaying() {
        return activity.videoView.isPlaying();
    }

    public final int onGetBufferPercentage() {
        return activity.videoView.getBufferPercentage();
    }

    // Control flags: the base set, extended when the video view can pause or seek
    public final int onGetTransportControlFlags() {
        // Worked example: 0x2c is 44 and canPause gives 60 (0x3c). With both seek directions the
        // result is 60|2|0x40 = 126.
        int flags = 0x2c;
        if (activity.videoView.canPause()) {
            flags = 60;
        }
        if (activity.videoView.canSeekBackward()) {
            flags |= 2;
        }
        return activity.videoView.canSeekForward() ? flags | 0x40 : flags;
    }
}
