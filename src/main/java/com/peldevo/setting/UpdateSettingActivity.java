/*
 * Shows the sync settings screen backed by "config.xml". The section auto-refresh list shows its
 * current entry as a summary when the screen opens, and RefreshChangeListener updates it on each
 * change. The article_mode checkbox gets a widget layout for the day or night theme before
 * applyPreferenceLayouts runs.
 */
package com.peldevo.setting;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BasePreferenceActivity;
import com.peldevo.pad.util.ConfigPrefs;

public class UpdateSettingActivity extends BasePreferenceActivity {

	/**
	 * Package-visible so RefreshChangeListener can compare the changed preference against it by
	 * identity.
	 */
	ListPreference sectionRefreshPref;
	/**
	 * The listener is built during field initialization, before onCreate assigns
	 * sectionRefreshPref. This works because the field is compared only when a change arrives.
	 */
	private Preference.OnPreferenceChangeListener refreshChangeListener = 
			new RefreshChangeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.setting);
    	setBannerTextRes(R.string.setting_sync);
    	setLeftButton(new OnClickListener() {
    		public void onClick(View v) {
    			onBackPressed();
    		}
    	});

        PreferenceManager preferenceManager = getPreferenceManager();
        // Using "config.xml" puts these values in the same file that
        // ConfigPrefs.getSectionAutoRefresh is called on below.
        preferenceManager.setSharedPreferencesName("config.xml");
        addPreferencesFromResource(R.xml.update_setting);
        
        sectionRefreshPref = (ListPreference) findPreference("section_auto_refresh");
        sectionRefreshPref.setOnPreferenceChangeListener(refreshChangeListener);
        int refreshType = ConfigPrefs.getSectionAutoRefresh(this);
        String[] array = getResources().getStringArray(R.array.section_auto_refresh_type);
        // The stored refresh type is used directly as the array index, with no offset, unlike the
        // lock-screen list. A value of 0 shows array[0].
        sectionRefreshPref.setSummary(array[refreshType]);		

		if (themeHelper.isDayTheme()){
			findPreference("article_mode").setWidgetLayoutResource(R.layout.setting_checkbox);
		}else {
			findPreference("article_mode").setWidgetLayoutResource(R.layout.night_setting_checkbox);
		}
		// This runs after the themed widget layout is set so the checkbox picks it up.
		applyPreferenceLayouts();
    }

	@Override
	public void onBackPressed() {
		finish();
		// Same slide-right exit as the other settings screens.
		overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);
	}
}
