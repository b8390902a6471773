/*
 * Shows a 24-hour time picker in a dialog when the preference is clicked, starting from the time
 * in the title, and reports the result only through the preference's change listener.
 */
package com.peldevo.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.TimePicker;

/**
 * 离线下载的一个定时。标题就是时间 "HH:MM"；点击弹出时间选择，确定后把新时间交给
 * OnPreferenceChangeListener，"删除" 交出 "-1"。
 */
public class TimePickerPreference extends Preference {

	/** order is the number of the time row; the activity keeps it in the key. */
	public TimePickerPreference(Context context, String order) {
		super(context);
	}

	@Override
	protected void onClick() {
		final TimePicker picker = new TimePicker(getContext());
		picker.setIs24HourView(true);
		// A title such as "07:30" splits into "07" and "30" and sets the picker to 7 and 30. A
		// title without exactly one colon leaves the picker at its default time.
		String[] time = String.valueOf(getTitle()).split(":");
		if (time.length == 2) {
			try {
				picker.setCurrentHour(Integer.parseInt(time[0].trim()));
				picker.setCurrentMinute(Integer.parseInt(time[1].trim()));
			} catch (NumberFormatException e) {
				// an empty row starts at the picker's current time
			}
		}
		new AlertDialog.Builder(getContext()).setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus commits a value still being typed into the picker's
						// fields before it is read.
						picker.clearFocus();
						// Both parts are zero-padded, so 7:05 is reported as "07:05", the same
						// form parsed above. The boolean from callChangeListener is not used, so
						// this class never changes its own title.
						callChangeListener(String.format("%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute()));
					}
				})
				.setNeutralButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// "-1" is the delete signal, a value the "%02d:%02d" format cannot
						// produce.
						callChangeListener("-1");
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
