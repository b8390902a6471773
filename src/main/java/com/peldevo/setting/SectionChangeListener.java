/*
 * Maps an offline-download checkbox back to its data by order. The order minus 1 indexes
 * activity.sections, and the index equal to sections.size() means the favorites entry. Each
 * accepted change is saved and then the select-all box is recomputed.
 */
package com.peldevo.setting;

import android.preference.Preference;

import com.peldevo.pad.model.Section;
import com.peldevo.pad.util.ConfigPrefs;

final class SectionChangeListener implements Preference.OnPreferenceChangeListener {

	final OfflineDownloadSettingActivity activity;

    @Override
    public final boolean onPreferenceChange(Preference preference, Object objValue) {
    	boolean result = true;
		int index = preference.getOrder()-1;
		// With 3 sections, order 4 gives index 3, which is favorites, and order 5 gives index 4,
		// which is rejected. A rejected change or null sections closes the activity, and returning
		// false keeps the old checked state.
		if (activity.sections == null || index >= activity.sections.size()+1) {
			activity.finish();
			result = false;
		} else {
			// the last entry is the favorites section
			if (index == activity.sections.size()) {
				Boolean select = Boolean.valueOf(objValue.toString());
				ConfigPrefs.setFavOfflineDownload(select);
			} else {
		        Section section = (Section)activity.sections.get(index);
                Boolean select = Boolean.valueOf(objValue.toString()); 
		        section.setEnablePictureDownload(select);
				activity.offlineManager.saveSections();
			}
            // Recomputing select-all after each accepted change keeps the select-all box
            // consistent with the individual boxes.
            activity.applySystemTheme();
		}
        return result;
    }

    SectionChangeListener(OfflineDownloadSettingActivity activity) {
    	super();
    	this.activity = activity;
    }
}
