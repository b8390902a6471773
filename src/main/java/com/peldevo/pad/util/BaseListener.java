/*
 * Defines lifecycle callbacks for an activity and one shared instance, which getInstance creates
 * lazily under the class lock; the context argument is not used. The final methods fix the call
 * order for subclasses. register calls onStart only when isEnabled is true, and resume calls run
 * only when isActive is true. unregister always calls onStop and then onDestroy, whatever the
 * flags.
 */
package com.peldevo.pad.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Per-activity listener hooked into BaseActivity's create/resume/destroy (when the activity asks for
 * it). The only implementation in the app is NoOpListener, which getInstance hands out.
 */
public abstract class BaseListener implements Runnable {
	private static BaseListener instance;

	protected final char kind;

	protected BaseListener(char kind) {
		this.kind = kind;
	}

	public static synchronized BaseListener getInstance(Context context) {
		if (instance == null) {
			instance = new NoOpListener((byte) 0);
		}
		return instance;
	}

	public abstract boolean isEnabled();

	public abstract boolean isActive();

	public abstract void onStart(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract void attach(View view, String url);

	public abstract void attach(View view);

	public abstract void onDestroy(Activity activity);

	public abstract void detach(View view);

	public final void register(Activity activity) {
		if (isEnabled()) {
			onStart(activity);
		}
	}

	public final void resume(Activity activity) {
		if (isActive()) {
			run();
		}
	}

	public final void unregister(Activity activity) {
		onStop(activity);
		onDestroy(activity);
	}
}
