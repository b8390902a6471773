/*
 * Hides the video view's navigation and controller when run; XGVideoView posts it 3000 ms after
 * showing them.
 */
package com.peldevo.widgets;

final class HideNavRunnable implements Runnable {
	final XGVideoView view;

	HideNavRunnable(XGVideoView xGVideoView) {
		this.view = xGVideoView;
	}

	@Override
	public final void run() {
		this.view.setNavVisibility(false);
	}
}
