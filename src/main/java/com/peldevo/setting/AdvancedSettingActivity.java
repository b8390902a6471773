/*
 * Shows the advanced settings screen backed by the "config.xml" preference file. The lock_screen
 * list shows its current choice as a summary, both when the screen opens and on every change. The
 * activity also listens on the same file, so a stored lock_screen change calls applyOrientation.
 * Checkbox widget layouts follow the day or night theme before applyPreferenceLayouts runs.
 */
package com.peldevo.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BasePreferenceActivity;
import com.peldevo.pad.util.ConfigPrefs;

public class AdvancedSettingActivity extends BasePreferenceActivity implements OnSharedPreferenceChangeListener {

	private ListPreference lockScreenPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.setting);
    	setBannerTextRes(R.string.setting_more);
    	setLeftButton(new OnClickListener() {
    		public void onClick(View v) {
    			onBackPressed();
    		}
    	});    	

        PreferenceManager preferenceManager = getPreferenceManager();
        // The preference manager writes to the same "config.xml" file that the listener registered
        // at the end of onCreate watches, so choices made here raise onSharedPreferenceChanged.
        preferenceManager.setSharedPreferencesName("config.xml");
        addPreferencesFromResource(R.xml.advanced_setting);
        
        lockScreenPref = (ListPreference) findPreference("lock_screen");
        lockScreenPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		    public boolean onPreferenceChange(Preference preference, Object objValue) {
		    	// The list values are numeric strings used as offsets into the lock_screen array.
		    	// For example, "11" selects array[1].
		    	int screenStatus = Integer.parseInt((String)objValue);
		    	String[] array = getResources().getStringArray(R.array.lock_screen);
		        // lock screen values start at 10
		        preference.setSummary("屏幕切换："+ array[screenStatus - 10]);
		        // Returning true lets the value be saved, which in turn fires
		        // onSharedPreferenceChanged for "lock_screen".
		        return true;
		    }
		});
        String[] array = getResources().getStringArray(R.array.lock_screen);
        int lockScreen = ConfigPrefs.getLockScreen(this);
        // The initial summary uses the same minus-10 offset as the change listener, so both show
        // the same text for a given stored value.
        lockScreenPref.setSummary("屏幕切换："+ array[lockScreen - 10]);
        
        if (themeHelper.isDayTheme()) {
        	findPreference("default_brower").setWidgetLayoutResource(R.layout.setting_checkbox);
        	findPreference("double_click_back").setWidgetLayoutResource(R.layout.setting_checkbox);
        } else {
        	findPreference("default_brower").setWidgetLayoutResource(R.layout.night_setting_checkbox);
        	findPreference("double_click_back").setWidgetLayoutResource(R.layout.night_setting_checkbox);
        }
        // The widget layouts are chosen before this call so that it sees the themed checkboxes.
        applyPreferenceLayouts();
        
        SharedPreferences prefs = getSharedPreferences("config.xml", Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
    }

	@Override
	public void onBackPressed() {
		finish();
		// The slide-right animation is applied after finish so it replaces the default exit
		// transition.
		overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("lock_screen")) {
			// Orientation is reapplied only after the new value has been stored, not in the
			// preference change listener that runs before the write.
			applyOrientation();
		}
	}
}
