/*
 * Drives the DetailActivity's screen brightness from a seek bar, mapping progress to progress/100
 * + 0.1, so progress 50 gives 0.6. Each drag step applies the level live, and only releasing the
 * touch also saves it under "bright_level".
 */
package com.peldevo.pad.util;

import android.widget.SeekBar;

import com.peldevo.pad.activity.DetailActivity;

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	private final DetailActivity activity;

	BrightnessSeekListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		float bright = seekBar.getProgress() / 100f + 0.1f;
		BrightnessHelper.setBrightness(activity, bright);
		ConfigPrefs.putConfigFloat("bright_level", bright, activity);
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		BrightnessHelper.setBrightness(activity, progress / 100f + 0.1f);
	}
}
