package com.peldevo.pad.util;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

/**
 * Platform helpers: runs AsyncTasks in parallel on the shared pool (plain execute() runs them one
 * after another), builds dialogs in the day/night dialog theme, and wraps view, preference and
 * action-bar calls.
 */
public final class TaskExecutor {

	/** Runs the task on AsyncTask's thread pool. */
	@SafeVarargs
	public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	@SafeVarargs
	public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
		execute(task, params);
	}

	@SafeVarargs
	public static <P> void start(AsyncTask<P, ?, ?> task, P... params) {
		execute(task, params);
	}

	/** A dialog builder in the light theme by day and the dark one at night. */
	public static AlertDialog.Builder createDialogBuilder(Context context) {
		return new AlertDialog.Builder(context, ThemeManager.getInstance().isNightMode()
				? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
	}

	public static AlertDialog.Builder createAlertBuilder(Context context) { return createDialogBuilder(context); }
	public static AlertDialog.Builder getDialogBuilder(Context context) { return createDialogBuilder(context); }
	public static AlertDialog.Builder newDialogBuilder(Context context) { return createDialogBuilder(context); }

	public static void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	public static void setupView(View view, Drawable drawable) { setBackground(view, drawable); }

	public static void setImageAlpha(ImageView view, int alpha) {
		view.setImageAlpha(alpha);
	}

	public static void setIconAlpha(ImageView view, int alpha) { setImageAlpha(view, alpha); }

	/** Turns off the over-scroll glow of a freshly inflated view. */
	public static void prepareView(View view) {
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public static void register(View view) { prepareView(view); }

	/** Saves the edits in the background. */
	public static void commit(SharedPreferences.Editor editor) {
		editor.apply();
	}

	/** Lets the action bar collapse on devices with a smart bar (vendor method, absent elsewhere). */
	public static void applyActionBarStyle(ActionBar actionBar) {
		invoke(actionBar, "setActionBarViewCollapsable");
	}

	/** Shows the split action bar's tabs at the bottom on devices with a smart bar. */
	public static void applySplitActionBarStyle(ActionBar actionBar) {
		invoke(actionBar, "setTabsShowAtBottom");
	}

	public static void styleActionBar(ActionBar actionBar) { applyActionBarStyle(actionBar); }
	public static void styleSplitActionBar(ActionBar actionBar) { applySplitActionBarStyle(actionBar); }

	private static void invoke(ActionBar actionBar, String method) {
		try {
			ActionBar.class.getMethod(method, boolean.class).invoke(actionBar, true);
		} catch (Exception e) {
			// stock ActionBar: nothing to do
		}
	}

	private TaskExecutor() {
	}
}
