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
	
	TransportPerformer playbackListener = new XGVideoShowActivity$1(this);
	private TransportMediator mediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// autoOrientation is cleared before the orientation is forced to landscape. 1024 is the
		// window fullscreen flag.
		this.autoOrientation = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(1024);
		
		setContentView(R.layout.xg_videoshow);
		videoView = (XGVideoView) findViewById(R.id.content);
		emptyView = findViewById(R.id.empty_view);
		emptyView.setBackgroundResource(R.drawable.transparent);
		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyProgress = (ProgressBar) findViewById(R.id.empty_progress);
		// The loading overlay stays hidden until playVideo shows it.
		setLoadingVisible(false);
		
		// The controller and the video view share this one player, which is built around
		// playbackListener.
		mediaPlayer = new TransportMediator(this, playbackListener);
		mediaController = (MediaController) findViewById(R.id.media_controller);
		mediaController.setMediaPlayer(mediaPlayer);
		videoView.setup(this, mediaPlayer, mediaController);

		String playUrl = getIntent().getStringExtra("video_url");
		boolean notParse = getIntent().getBooleanExtra("notparse", false);
		// A missing or empty "video_url" falls back to a fixed page URL.
		if (TextUtils.isEmpty(playUrl)) {
			playUrl = "http://www.tudou.com/albumplay/6n1LnpUZbcQ.html";
		}
		mediaController.setVideoUrl(playUrl);
		
		// With "notparse" true the URL is played as given. Otherwise VideoUrlParseTask resolves it
		// first.
		if (notParse) {
			playVideo(playUrl);
		} else
			TaskExecutor.execute(new VideoUrlParseTask(this), new String[]{playUrl});
	}
	
	public final void playVideo(String url) {
			videoView.setVideoURI(Uri.parse(url));
			showLoadingText(R.string.video_loading);
			// The timeout check runs 30000 ms (30 s) later, and each call posts another check.
			videoView.postDelayed(new XGVideoShowActivity$2(this), 30000L);
	}
	
	public final void setLoadingVisible(boolean flag) {
		int i;
		// 0 is View.VISIBLE and 8 is View.GONE. emptyText follows emptyView, its container.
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
}
