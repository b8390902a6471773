/*
 * VideoView for full-screen playback that hides the system navigation and its MediaController
 * while playing. It shows them when paused, tapped or revealed by the system. Showing them during
 * playback posts HideNavRunnable to hide them again after 3000 ms. ProgressRunnable refreshes
 * progress every second, but only while they are shown and playback runs. setup must supply the
 * activity, listener and controller, because completion and errors call listener.pausePlaying.
 */
package com.peldevo.widgets;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

public class XGVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	/**
	 * Whether navigation and controller are currently shown; scheduleProgressUpdate reads it.
	 */
	boolean            navVisible       = true;
	Activity           activity         = null;
	Runnable           hideNavTask      = new HideNavRunnable(this);
	Runnable           progressTask     = new ProgressRunnable(this);
	MediaController    controller       = null;
	android.support.v4.media.TransportMediator listener = null;
	boolean            paused           = false;
	/**
	 * Last system UI visibility seen, kept so the listener can find which bits changed.
	 */
	int                systemUiFlags    = 0;
	private GestureDetector gestureDetector = null;

	public XGVideoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// The view is not attached yet, so getHandler() returns null and only the visible system
		// UI flags are applied.
		this.setNavVisibility(true);
		this.setOnPreparedListener(this);
		this.setOnCompletionListener(this);
		this.setOnErrorListener(this);

		this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public final boolean onSingleTapUp(final MotionEvent e) {
				// A single tap toggles navigation and controller.
				setNavVisibility(!navVisible);
				return true;
			}

			@Override
			public final boolean onDown(final MotionEvent e) {
				// Returning true on down lets the detector go on to report taps and flings.
				return true;
			}

			@Override
			public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
				final int verticalMinDistance = (int) Math.abs(e1.getY() - e2.getY());
				final int horizontalMinDistance = (int) (e1.getX() - e2.getX());

				// A fling counts as horizontal only when its x distance exceeds twice its y
				// distance.
				final boolean ret = Math.abs(horizontalMinDistance) > 2 * verticalMinDistance;
				if (ret) {
					// dx is start minus end, so a finger moving right by over 150 px goes below
					// -150. For example, 100 to 300 gives -200, a right swipe; any other
					// horizontal fling, such as 300 to 200, is a left swipe.
					if (horizontalMinDistance < -150) {
						controller.onSwipeRight();
					}
					else {
						controller.onSwipeLeft();
					}
				}
				else {
					return super.onFling(e1, e2, velocityX, velocityY);
				}
				return true;
			}
		});

		if (Build.VERSION.SDK_INT >= 11) {
			this.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public final void onSystemUiVisibilityChange(final int visibility) {
					final int diff = systemUiFlags ^ visibility;
					systemUiFlags = visibility;
					// Reacts only when the hide-navigation bit changed and is now clear, meaning
					// the system showed navigation; the controller and hide timer then follow.
					if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
						setNavVisibility(true);
					}
				}
			});
		}
	}

	public final void setup(final Activity activity, final android.support.v4.media.TransportMediator listener, final MediaController controller) {
		this.activity = activity;
		this.listener = listener;
		this.controller = controller;

		// The view starts paused, so navigation is shown and no auto-hide is scheduled.
		this.pause();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Clearing the flag makes any later scheduleProgressUpdate stop the progress loop.
		this.navVisible = false;
	}

	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Any window visibility change, to hidden or to shown, pauses playback.
		this.pause();
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		if (controller != null) {
			controller.setEnabled(true);
		}
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		listener.pausePlaying();
		this.pause();
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		listener.pausePlaying();
		this.pause();
		return false;
	}

	@Override
	public void start() {
		super.start();
		paused = false;
		this.setKeepScreenOn(true);
		// Hiding navigation clears navVisible, so progress refreshing stays off until the controls
		// are shown.
		setNavVisibility(false);
		if (controller != null) {
			controller.updatePausePlay();
		}
		scheduleProgressUpdate();
	}

	@Override
	public void pause() {
		super.pause();
		paused = true;
		this.setKeepScreenOn(false);
		setNavVisibility(true);
		if (controller != null) {
			controller.updatePausePlay();
		}
		scheduleProgressUpdate();
	}

	private void scheduleProgressUpdate() {
		final Handler handler = this.getHandler();
		if (handler != null) {
			if (navVisible && !paused) {
				// Removing first keeps a single self-reposting ProgressRunnable rather than
				// several.
				handler.removeCallbacks(progressTask);
				handler.post(progressTask);
			}
			else {
				handler.removeCallbacks(progressTask);
			}
		}
	}

	@SuppressWarnings("deprecation")
	void setNavVisibility(final boolean visible) {
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		if (!visible) {
			flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		if (visible) {
			final Handler handler = this.getHandler();
			if (handler != null) {
				handler.removeCallbacks(hideNavTask);
				// While paused, the controls stay shown and no hide timer runs.
				if (!paused) {
					handler.postDelayed(hideNavTask, 3000L);
				}
			}
		}

		if (Build.VERSION.SDK_INT >= 11) {
			this.setSystemUiVisibility(flags);
		}
		else {
			// On older platforms FLAG_FULLSCREEN is added whether visible is true or false.
			final Activity activity = (Activity) getContext();
			if (activity != null) {
				final Window window = activity.getWindow();
				final WindowManager.LayoutParams attrs = window.getAttributes();
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				window.setAttributes(attrs);
			}
		}

		// Set before scheduleProgressUpdate, which decides from this value.
		navVisible = visible;
		if (controller != null) {
			controller.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
		scheduleProgressUpdate();
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// super sees only the events the detector did not consume; since onDown returns true, down
		// events never reach it.
		boolean ret = gestureDetector.onTouchEvent(ev);
		ret = ret || super.dispatchTouchEvent(ev);
		return ret;
	}
}
