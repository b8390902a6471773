/*
 * Listener that reports itself disabled and inactive and whose lifecycle, attach, detach and run
 * callbacks all do nothing, so callers can invoke it unconditionally.
 */
package com.peldevo.pad.util;

import android.app.Activity;
import android.view.View;

final class NoOpListener extends BaseListener {
	private NoOpListener() {
		super('\0');
	}

	/**
	 * The byte argument is ignored; it only gives package code a route to the private constructor.
	 */
	NoOpListener(byte ignored) {
		this();
	}

	@Override
	public final boolean isEnabled() {
		return false;
	}
	
	@Override
	public final boolean isActive() {
		return false;
	}
	
	@Override
	public final void onStart(Activity activity) {}

	@Override
	public final void onStop(Activity activity) {}
	
	@Override
	public final void attach(View view, String url) {}
	
	@Override
	public final void attach(View view) {}
	
	@Override
	public final void onDestroy(Activity activity) {}
	
	@Override
	public final void detach(View view) {}
	
	@Override
	public final void run() {}
}
