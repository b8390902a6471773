/*
 * Plays a video full screen in landscape with a custom video view and media controller. Both share
 * one TransportMediator whose callbacks go to VideoTransportPerformer, which forwards play, pause,
 * seek and status queries to the video view. The URL comes from the intent, falling back to a
 * fixed address when empty, and is either played at once or first handed to VideoUrlParseTask.
 * Playing shows a loading overlay, and a check posted 30 seconds later stops playback with an
 * error text if nothing has buffered.
 */
package com.peldevo.pad.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.TransportMediator;
import android.support.v4.media.TransportPerformer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.widgets.MediaController;
import com.peldevo.widgets.XGVideoView;

public class XGVideoShowActivity extends BaseActivity {
	XGVideoView videoView;
	private MediaController mediaController;
	private View emptyView;
	TextView emptyText;
	ProgressBar emptyProgress;
	
	/**
	 * Created in the field initializer, so it exists before onCreate builds the mediator around
	 * it.
	 */
	TransportPerformer playbackListener = new VideoTransportPerformer(this);
	private TransportMediator mediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.autoOrientation = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(1024);
		
		setContentView(R.layout.xg_videoshow);
		videoView = (XGVideoView) findViewById(R.id.content);
		emptyView = findViewById(R.id.empty_view);
		emptyView.setBackgroundResource(R.drawable.transparent);
		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyProgress = (ProgressBar) findViewById(R.id.empty_progress);
		// The loading overlay starts hidden; playVideo shows it.
		setLoadingVisible(false);
		
		mediaPlayer = new TransportMediator(this, playbackListener);
		mediaController = (MediaController) findViewById(R.id.media_controller);
		mediaController.setMediaPlayer(mediaPlayer);
		videoView.setup(this, mediaPlayer, mediaController);

		String playUrl = getIntent().getStringExtra("video_url");
		boolean notParse = getIntent().getBooleanExtra("notparse", false);
		if (TextUtils.isEmpty(playUrl)) {
			playUrl = "http://www.tudou.com/albumplay/6n1LnpUZbcQ.html";
		}
		mediaController.setVideoUrl(playUrl);
		
		// With notparse set, the URL is played as given; otherwise it goes to VideoUrlParseTask as
		// the single String argument.
		if (notParse) {
			playVideo(playUrl);
		} else
			TaskExecutor.execute(new VideoUrlParseTask(this), new String[]{playUrl});
	}
	
	public final void playVideo(String url) {
			videoView.setVideoURI(Uri.parse(url));
			showLoadingText(R.string.video_loading);
			// 30000 ms is the loading timeout; the check runs on the UI thread through the view's
			// message queue.
			videoView.postDelayed(new LoadingTimeoutCheck(this), 30000L);
	}
	
	public final void setLoadingVisible(boolean flag) {
		int i;
		// 0 and 8 are View.VISIBLE and View.GONE, so false removes the progress bar and overlay
		// from the layout.
		if (flag)
			i = 0;
		else
			i = 8;
		emptyProgress.setVisibility(i);
		emptyView.setVisibility(i);
	}
	
	public final void showLoadingText(int resId) {
		setLoadingVisible(true);
		emptyText.setText(resId);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// When the player's dispatch returns true the key is consumed. Otherwise the default
		// dispatch handles it.
		return this.mediaPlayer.dispatchKeyEvent(event) ? true : super.dispatchKeyEvent(event);
	}

    static final class VideoTransportPerformer extends TransportPerformer {

        final XGVideoShowActivity activity;

        VideoTransportPerformer(XGVideoShowActivity activity) {
            super();
            this.activity = activity;
        }

        public final void onStart() {
            // Starting through the mediator also hides the loading overlay.
            activity.setLoadingVisible(false);
            activity.videoView.start();
        }

        public final void onPause() {
            activity.videoView.pause();
        }

        public final void onStop() {
            // Stop only pauses the view and does not release playback.
            activity.videoView.pause();
        }

        public final long onGetDuration() {
            return (long) activity.videoView.getDuration();
        }

        public final long onGetCurrentPosition() {
            return (long) activity.videoView.getCurrentPosition();
        }

        public final void onSeekTo(long position) {
            // The long position is narrowed to int for the view.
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
            // Worked values: 0x2c is 44, and canPause lifts it to 60, i.e. 44 plus 16. Backward
            // seek ORs in 2 and forward seek 0x40, so a view that can do all three reports 60 | 2
            // | 64 = 126, and one that can do none reports 44.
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

    /**
     * Stops playback when nothing has been buffered by the time the loading timeout fires.
     */
    static final class LoadingTimeoutCheck implements Runnable {

        final XGVideoShowActivity activity;

        LoadingTimeoutCheck(XGVideoShowActivity activity) {
            this.activity = activity;
        }

        public final void run() {
            // Any buffering, even 1 percent, leaves playback alone; otherwise the overlay stays
            // visible with the error text while its progress bar is hidden.
            if (activity.videoView.getBufferPercentage() == 0) {
                activity.emptyText.setText(R.string.video_loading_error);
                activity.emptyProgress.setVisibility(View.GONE);
                activity.videoView.stopPlayback();
            }
        }
    }
}
