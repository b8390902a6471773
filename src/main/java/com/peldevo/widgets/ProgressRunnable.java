/*
 * Refreshes the video controller's progress and reposts itself every 1000 ms until XGVideoView
 * removes it.
 */
package com.peldevo.widgets;

final class ProgressRunnable implements Runnable {
	final XGVideoView view;

	ProgressRunnable(XGVideoView xGVideoView) {
		this.view = xGVideoView;
	}

	@Override
	public final void run() {
		if (this.view.controller != null) {
			this.view.controller.updateProgress();
		}
		this.view.getHandler().postDelayed(this, 1000L);
	}
}
