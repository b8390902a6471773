/*
 * Builds a playback bar in code and drives a TransportMediator through it. The button toggles play
 * and pause, the seek bar maps its 0 to 1000 range onto the duration, and swipes seek ten seconds
 * either way, clamped to the media. Nothing refreshes by itself: the owner calls setMediaPlayer,
 * setEnabled(true) once playback is ready, and updateProgress and updatePausePlay whenever the
 * display should be current.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.support.v4.media.TransportMediator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 视频播放条：播放/暂停键、进度条和 "已播/总长" 时间，下面一行是视频地址。
 * 左右滑动快退/快进 10 秒。播放由 TransportMediator 执行。
 */
public class MediaController extends LinearLayout {
	/**
	 * Milliseconds moved per swipe.
	 */
	private static final long SWIPE_STEP = 10000L;
	private TransportMediator player;
	private final ImageButton pauseButton;
	private final SeekBar progress;
	private final TextView timeText;
	private final TextView urlText;

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		pauseButton = new ImageButton(context);
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					if (player.isPlaying()) {
						player.pausePlaying();
					} else {
						player.startPlaying();
					}
					updatePausePlay();
				}
			}
		});
		progress = new SeekBar(context);
		// Progress is kept in thousandths of the duration, whatever the video length.
		progress.setMax(1000);
		progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				if (fromUser && player != null) {
					// Example: duration 200000 ms and value 250 seek to 50000 ms. setProgress from
					// updateProgress reports fromUser as false, so it does not seek again.
					player.seekTo(player.getDuration() * value / 1000L);
					updateProgress();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		timeText = new TextView(context);
		urlText = new TextView(context);
		urlText.setSingleLine(true);
		bar.addView(pauseButton);
		bar.addView(progress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(timeText);
		addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(urlText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Starts disabled so nothing can be pressed before a player is set and ready.
		setEnabled(false);
		updatePausePlay();
	}

	public void setMediaPlayer(TransportMediator player) {
		this.player = player;
		updatePausePlay();
	}

	public void setVideoUrl(String url) {
		urlText.setText(url);
	}

	/** Enabled once the video is prepared. */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		pauseButton.setEnabled(enabled);
		progress.setEnabled(enabled);
	}

	public void updatePausePlay() {
		pauseButton.setImageResource(player != null && player.isPlaying()
				? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	public void updateProgress() {
		if (player == null) {
			return;
		}
		long duration = player.getDuration();
		long position = player.getCurrentPosition();
		if (duration > 0) {
			// Example: 30000 ms of 120000 gives 250. Skipped when the duration is 0 or unknown,
			// which also avoids dividing by zero.
			progress.setProgress((int) (1000L * position / duration));
		}
		// The buffer percentage, 0 to 100, times 10 fits the same 0 to 1000 scale.
		progress.setSecondaryProgress(player.getBufferPercentage() * 10);
		timeText.setText(format(position) + "/" + format(duration));
	}

	public void onSwipeLeft() {
		seekBy(-SWIPE_STEP);
	}

	public void onSwipeRight() {
		seekBy(SWIPE_STEP);
	}

	private void seekBy(long delta) {
		if (player != null && isEnabled()) {
			// Example: at 5000 ms a left swipe gives -5000, clamped to 0; near the end the target
			// stops at the duration.
			long target = Math.max(0, Math.min(player.getDuration(), player.getCurrentPosition() + delta));
			player.seekTo(target);
			updateProgress();
		}
	}

	private static String format(long millis) {
		// Example: 125000 ms is 125 s, shown as "02:05"; minutes are not capped at 59, so an hour
		// shows "60:00". Locale.US keeps the digits ASCII.
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
