/*
 * A dialog preference that previews screen brightness live from a seek bar, with a checkbox to use
 * system brightness. Progress p maps to brightness p/100 + 0.1, so 50 is 0.6. Confirming stores
 * the flag and, when the box is unchecked, the level in ConfigPrefs. Cancelling re-applies the
 * system value or the level BrightnessHelper reports. The value -1.0f is passed whenever system
 * brightness is selected.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.peldevo.pad.R;
import com.peldevo.pad.util.BrightnessHelper;
import com.peldevo.pad.util.ConfigPrefs;

public class SeekBarPreference extends DialogPreference implements 
		      SeekBar.OnSeekBarChangeListener,View.OnClickListener {

	private SeekBar brightnessSeekBar;
	private Context context;
	private CheckBox systemBrightCheckBox;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		brightnessSeekBar=(SeekBar)view.findViewById(R.id.seekbar_adjust_bright);
		systemBrightCheckBox = (CheckBox) view.findViewById(R.id.system_bright); 
		// The listener is attached before setProgress, so the programmatic progress below also
		// passes through onProgressChanged and applies brightness.
		brightnessSeekBar.setOnSeekBarChangeListener(this);
		systemBrightCheckBox.setOnClickListener(this);
		
		float brightness = BrightnessHelper.getBrightness(context);
		// The inverse of the progress mapping: 0.6 becomes 50.
		brightnessSeekBar.setProgress((int) ((brightness - 0.1) * 100));

		boolean isSystemBright=ConfigPrefs.getConfigFlag("system_bright", context);
		systemBrightCheckBox.setChecked(isSystemBright);	
		if(isSystemBright){
			brightnessSeekBar.setEnabled(false);
			BrightnessHelper.setBrightness(context, -1.0f);
		}
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			ConfigPrefs.putConfigBoolean("system_bright",
					systemBrightCheckBox.isChecked(), context);
			
			if (!systemBrightCheckBox.isChecked()) {
				ConfigPrefs.putConfigFloat("bright_level", brightnessSeekBar
						.getProgress() / 100.0f + 0.1f, context);
			}
			else {
				BrightnessHelper.setBrightness(context, -1.0f);
			}
		} else {
			// Cancel replaces the live preview set while dragging or clicking with the saved
			// choice.
			boolean isSystemBright = ConfigPrefs.getConfigFlag("system_bright",
					context);
			if (isSystemBright) {
				BrightnessHelper.setBrightness(context, -1.0f);
			} else {
				float brightness = BrightnessHelper.getBrightness(context);
				BrightnessHelper.setBrightness(context, brightness);
			}
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for user and programmatic changes alike, so each step of the bar is applied at
		// once.
		float brightness = progress / 100.0f + 0.1f;
		BrightnessHelper.setBrightness(context, brightness);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		// A CheckBox toggles before calling its click listener, so isChecked already holds the new
		// state.
		if(systemBrightCheckBox.isChecked()){
			brightnessSeekBar.setEnabled(false);
			BrightnessHelper.setBrightness(context, -1.0f);
		}
		else {
			brightnessSeekBar.setEnabled(true);
			float brightness=brightnessSeekBar.getProgress()/100.0f+0.1f;
			BrightnessHelper.setBrightness(context, brightness);
		}
	}
}
