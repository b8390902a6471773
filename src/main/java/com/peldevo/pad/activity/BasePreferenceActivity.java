/*
 * Base for the app's preference screens, following the same pattern as BaseActivity but without
 * the exit broadcast or sliding menu. onCreate picks the light or dark Holo system theme. onResume
 * reapplies the stored orientation lock and brightness, and reruns applyTheme when ThemeManager's
 * theme differs from the one last applied. onStart and onStop open and close a Flurry session.
 * applyPreferenceLayouts gives each row a light or night layout chosen by its position within its
 * category, and it needs the preference screen to be set already.
 */
package com.peldevo.pad.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.flurry.android.FlurryAgent;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.util.BrightnessHelper;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ThemeManager;

public class BasePreferenceActivity extends PreferenceActivity {

    public ThemeManager themeHelper;
    private String currentTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeHelper = ThemeManager.getInstance();
        currentTheme = "default_theme";
        // Called in onCreate so the Holo theme is already chosen before a subclass sets its
        // content.
        applySystemTheme();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	applyOrientation();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        applyOrientation();
        // Unlike in BaseActivity, the new name is recorded here, before applyTheme runs.
        if(!currentTheme.equals(themeHelper.theme)) {
            currentTheme = themeHelper.theme;
            applyTheme();
        }
        
        BrightnessHelper.applyBrightness(this);
    }
    
    /**
     * Hook called by the BasePreference listener classes when a sliding menu opens or its view is
     * touched. It does nothing by default.
     */
    public void onMenuTouch() {}

	protected final void setLeftButton(View.OnClickListener listener) {
		
		// Always uses the themed back arrow. Layouts without R.id.left_button are left untouched.
		ImageView leftButton = (ImageView) findViewById(R.id.left_button);
		if (leftButton != null) {
			if (leftButton.getVisibility() != View.VISIBLE) {
				leftButton.setVisibility(View.VISIBLE);
			}
			themeHelper.applyImageResource(leftButton, R.drawable.btn_back);
			leftButton.setOnClickListener(listener);
		}
	}

	protected final void setBannerTextRes(int textId) {

		TextView textView = (TextView) findViewById(R.id.top_banner_title);
		if (textView != null) {
			if (textView.getVisibility() != View.VISIBLE) {
				textView.setVisibility(View.VISIBLE);
			}
			textView.setText(textId);
			textView.setOnClickListener(null);
		}
	}
	
	public void applyTheme() {
		// Restyles the content background and the banner, then reselects the Holo system theme for
		// the current light or dark mode.
		themeHelper.applyBackground(this, R.id.content_view, R.drawable.background);
		themeHelper.applyTextColor(this, R.id.top_banner_title,
				R.color.top_banner_text_color);
		themeHelper.applyBackground(this, R.id.top_banner,
				R.drawable.top_banner);
		
		applySystemTheme();
	}
	
	@SuppressLint("NewApi")
	private void applySystemTheme() {
		// Holo themes exist only from Honeycomb on, so older versions keep the theme set
		// elsewhere.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (themeHelper.isLightTheme()) {
				setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
			} else {
				setTheme(android.R.style.Theme_Holo_NoActionBar);
			}
		}
	}
	
	public final void applyOrientation() {
		// Same mapping as in BaseActivity (11 landscape, 12 portrait, anything else unspecified),
		// but with no flag to turn it off.
		int lockScreen = ConfigPrefs.getLockScreen(this);
		if (lockScreen == 11) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (lockScreen == 12) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
	
	protected final void applyPreferenceLayouts() {

		int categoryLayout = themeHelper.isLightTheme() ?
				R.layout.settingbackground : R.layout.night_settingbackground;
		int singlePrefsLayout = themeHelper.isLightTheme() ?
				R.layout.settingpreference : R.layout.night_settingpreference;
        int topPrefsLayout = themeHelper.isLightTheme() ? 
        		R.layout.settingpreference_top : R.layout.night_settingpreference_top;
        int midPrefsLayout = themeHelper.isLightTheme() ?
        		R.layout.settingpreference_mid : R.layout.night_settingpreference_mid;
        int bottomPrefsLayout = themeHelper.isLightTheme() ?
        		R.layout.settingpreference_bottom : R.layout.night_settingpreference_bottom;

        // The preference screen is read without a null check, so preferences must be loaded before
        // this call.
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
            Preference pref = preferenceScreen.getPreference(i);
            if (pref instanceof PreferenceCategory) {
                pref.setLayoutResource(categoryLayout);
            	
                PreferenceCategory category = (PreferenceCategory) pref;
                int size = category.getPreferenceCount();
                // Example: a category with three rows gets top, mid and bottom layouts. Two rows
                // get top and bottom, and one row gets the single layout. A row placed directly on
                // the screen also gets the single layout. Only one level of categories is walked.
                for (int j = 0; j < size; j++) {
                	pref = category.getPreference(j);
                	
                	if (size == 1) {
            			pref.setLayoutResource(singlePrefsLayout);
                	} else if (j == 0) {
                		pref.setLayoutResource(topPrefsLayout);
                	} else if (j == size - 1) {
                		pref.setLayoutResource(bottomPrefsLayout);
                	} else {
                		pref.setLayoutResource(midPrefsLayout);
                	}
                }
            } else {
            	pref.setLayoutResource(singlePrefsLayout);
            }
        }
	}
	
	protected final void applyPreferenceLayout(Preference pref) {
		// Gives one row the mid layout of the current light or dark set, whatever its position.
		pref.setLayoutResource(
        		themeHelper.isLightTheme() ?
                		R.layout.settingpreference_mid : R.layout.night_settingpreference_mid);
	}
	
	public final void showDownloadSettingFailed() {
		Toast.makeText(this, getResources().getString(R.string.offlinedownload_time_setting_failed),
				Toast.LENGTH_SHORT).show();
	}
	
	public final void showClearSuccess() {
		Toast.makeText(this, getResources().getString(R.string.clear_success),
				Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryHelper.initFlurry(this);
		FlurryAgent.logEvent(this.getClass().getSimpleName());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	
}
