/*
 * Builds the offline-download settings screen. It adds one checkbox per section from
 * SectionManager, a trailing favorites checkbox, a select-all checkbox and a link to the
 * download-time screen. Each section checkbox gets order index+1, and favorites gets
 * sections.size()+1, which is how SectionChangeListener maps a checkbox back to its data. Changes
 * are saved through offlineManager.saveSections or ConfigPrefs.setFavOfflineDownload, and
 * applySystemTheme then recomputes the select-all state. The wifi summary is rebuilt on create and
 * on every resume.
 */
package com.peldevo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.view.View;
import android.view.View.OnClickListener;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BasePreferenceActivity;
import com.peldevo.pad.activity.OfflineDownloadTimeSettingActivity;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.offlinedownload.OfflineDownloadDetailActivity;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public class OfflineDownloadSettingActivity extends BasePreferenceActivity {

	SectionManager offlineManager;
	PreferenceCategory downloadCategory;
	Preference wifiDownloadPref;
    /**
     * SectionChangeListener reads this list, indexing it by checkbox order, so its order must
     * match the order in which the checkboxes are added below.
     */
    ArrayList sections;

    /**
     * The listener gets this instance during field initialization but reads sections only when a
     * checkbox changes, which happens after onCreate has filled them.
     */
    Preference.OnPreferenceChangeListener sectionChangeListener = new SectionChangeListener(this);

    private CheckBoxPreference selectAllPref;
    
	/**
	 * Comes from the "from_home" extra and decides whether onMenuTouch opens the detail screen.
	 */
	private boolean fromHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryHelper.logEventResourceParam(R.string.event_setting_offline_download_group, R.string.event_setting_offline_download_item, R.string.event_setting_offline_download_click);		
		setContentView(R.layout.setting);
		offlineManager = SectionManager.getInstance();
		sections = offlineManager.getSections();
		fromHome = getIntent().getBooleanExtra("from_home", false);
		setBannerTextRes(R.string.setting_offline_download);
		setLeftButton(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		addPreferencesFromResource(R.xml.offline_download_setting);		
		wifiDownloadPref = findPreference("wifi_network_download_timemanager");
		// The summary is set here and rebuilt in onResume, so it reflects edits made on the
		// time-setting screen once the user returns.
		updateDownloadSummary();
		wifiDownloadPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(OfflineDownloadSettingActivity.this,OfflineDownloadTimeSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.push_left_out_highspeed);
				return true;
			}
		});
		
        ThemeManager themeHelper = this.themeHelper;
        downloadCategory = (PreferenceCategory) findPreference("offline_download_manager_category");
		selectAllPref = (CheckBoxPreference)findPreference("select_all");
        if (themeHelper.isDayTheme()) {
			selectAllPref.setWidgetLayoutResource(R.layout.setting_checkbox);
        } else {        	
        	selectAllPref.setWidgetLayoutResource(R.layout.night_setting_checkbox);
        }
 
		selectAllPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean select = Boolean.valueOf(newValue.toString());
				// Setting checked state in code does not call the checkboxes' change listener, so
				// the section flags and favorites flag are written directly below. This loop also
				// covers the favorites checkbox.
				for (int i = 0; i < downloadCategory.getPreferenceCount(); i++) {
					((CheckBoxPreference)downloadCategory.getPreference(i)).setChecked(select);
				}
				for (Section section : (ArrayList<Section>)sections) {
					section.setEnablePictureDownload(select);
				}
				
				// Everything is persisted in one place: the favorites flag through ConfigPrefs and
				// all section flags with a single saveSections call.
				ConfigPrefs.setFavOfflineDownload(select);
				offlineManager.saveSections();
				return true;
			}
		});

        // The index i is declared outside the loop so it equals sections.size() afterwards. With 3
        // sections, the orders are 1 to 3 and favorites gets 4.
        int i = 0;
        for (; i < sections.size(); i++) {
        	Section section = (Section)sections.get(i);
	        CheckBoxPreference c = new CheckBoxPreference(this);
	        c.setTitle(section.getTitle());
	        c.setChecked(section.isEnablePictureDownload());
	        c.setOrder(i + 1);
	        c.setOnPreferenceChangeListener(sectionChangeListener);
	        if (themeHelper.isDayTheme()) {
	        	c.setWidgetLayoutResource(R.layout.setting_checkbox);
	        } else {
	        	c.setWidgetLayoutResource(R.layout.night_setting_checkbox);
	        }	        
	        downloadCategory.addPreference(c);
        }

        // The favorites checkbox is added last and takes the next order after the sections.
        Section section = SectionFactory.getFavoriteSection();
        CheckBoxPreference c = new CheckBoxPreference(this);
        c.setTitle(section.getTitle());
        c.setChecked(section.isEnablePictureDownload());
        c.setOrder(i + 1);
        c.setOnPreferenceChangeListener(sectionChangeListener);
        if (themeHelper.isDayTheme()) {
        	c.setWidgetLayoutResource(R.layout.setting_checkbox);
        } else {
        	c.setWidgetLayoutResource(R.layout.night_setting_checkbox);
        }	        
        downloadCategory.addPreference(c);

		// Sets the select-all box from the current flags once all the checkboxes exist.
		applySystemTheme();
		applyPreferenceLayouts();
	}
	
	private void updateDownloadSummary() {
		// The stored list holds hours separated by semicolons, and empty pieces are skipped, so
		// "8;;20" gives [8, 20]. An empty result shows the not-enabled summary.
		if (ConfigPrefs.getConfigFlag("wifi_network_download_time_setting", this)) {
			 ArrayList<Integer> hours = new ArrayList<Integer>();
			 String str = ConfigPrefs.getStringWithDefault("time_auto_download_list","", this);
			 String[] timeHours = str.split(";");
			 for (String hour : timeHours) {
				 if (!hour.equalsIgnoreCase("")) {
					 hours.add(Integer.parseInt(hour));
				 }
			 }
			 if (hours.size()<=0) {
				 wifiDownloadPref.setSummary("未开启离线下载");
			 } else {
				 StringBuilder ids = new StringBuilder();

				 // At most the first three hours are named. Each is looked up under
				 // "xg_offline_download_time_" plus the hour, and names that are null or empty are
				 // left out.
				 for (int i=0;i<hours.size()&&i<=2;i++) {
					 String name = ConfigPrefs.getConfigString("xg_offline_download_time_" + hours.get(i), this);
					 if (name!=null && !"".equals(name)) {
						 ids.append(name).append(" ");
					 }
				 }
				 ids.append(",将自动离线下载");
				 wifiDownloadPref.setSummary(ids.toString());
			 }
		 }else {
			 wifiDownloadPref.setSummary("未开启离线下载");
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateDownloadSummary();
	}

	protected final void applySystemTheme() {
        // Select-all is the AND of every section flag and the favorites flag. With no sections, it
        // follows the favorites flag alone.
        boolean selectAll = true;
        for (Section section : (ArrayList<Section>)sections) {
        	selectAll &= section.isEnablePictureDownload();
        }
        selectAll &= ConfigPrefs.isFavOfflineDownload();
        selectAllPref.setChecked(selectAll);
    }

	@Override
	public final void onMenuTouch() {
		finish();
		// From home, the detail screen opens after this one finishes. Otherwise the screen just
		// slides out to the right.
		if (fromHome) {
			startActivity(new Intent(this, OfflineDownloadDetailActivity.class));
		} else {
			overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);	
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back and the menu share one exit path, so fromHome applies to both.
		onMenuTouch();
	}
}
