/*
 * Keeps the auto-refresh list's summary in step with its value for UpdateSettingActivity. When the
 * changed preference is the activity's sectionRefreshPref, the new value is parsed as an index
 * into section_auto_refresh_type, so "2" shows array[2]. It always returns true, so the value is
 * stored.
 */
package com.peldevo.setting;

import android.preference.Preference;

import com.peldevo.pad.R;

final class RefreshChangeListener implements Preference.OnPreferenceChangeListener {

	final UpdateSettingActivity activity;

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference == activity.sectionRefreshPref) {
			int refreshType = Integer.parseInt((String)newValue);
			String[] array = activity.getResources().getStringArray(R.array.section_auto_refresh_type);
			preference.setSummary(array[refreshType]);
		} 
		return true;
	}

	RefreshChangeListener(UpdateSettingActivity preference) {
		activity = preference;
	}
}
