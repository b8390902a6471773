/*
 * Lets the user keep a list of daily times at which an alarm starts OfflineDownloadService, gated
 * by a Wi-Fi checkbox. Each entry is an integer id kept in timeList; its "HH:MM" string lives in
 * ConfigPrefs under TIME_KEY_PREFIX plus that id, and onPause writes the id list under LIST_KEY as
 * text such as "1;4;". timeSet mirrors the stored strings so the add and edit paths can refuse a
 * time already in use. setAlarm uses the id as the PendingIntent request code, giving each entry
 * its own repeating alarm, and the static rescheduleAlarms and cancelAlarms replay the stored list
 * without this screen.
 */
package com.peldevo.pad.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.TimePicker;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.offlinedownload.OfflineDownloadService;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.widgets.TimePickerPreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class OfflineDownloadTimeSettingActivity extends BasePreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		// The collections must exist before loadTimes fills them, and loadTimes must run before
		// applySystemTheme, which builds one row per entry of timeList.
		timeList = new ArrayList<Integer>();
		timeSet = new HashSet<String>();
		loadTimes();
		// Points the preference manager at "config.xml" before inflating, so the Wi-Fi checkbox
		// state is read from and written to that file.
		getPreferenceManager().setSharedPreferencesName("config.xml");
		addPreferencesFromResource(R.xml.offline_download_time_setting);

		applySystemTheme();
		applyPreferenceLayouts();
	}

	/**
	 * Builds the dynamic rows under the first category: one TimePickerPreference per stored id,
	 * then the add-time row after them. Each row's sort order is its own id, so entries are listed
	 * in id order and the add row, placed at getNextOrder, comes last.
	 */
	private void applySystemTheme() {
		timeCategory = (PreferenceCategory) getPreferenceScreen()
				.getPreference(0);

		this.setBannerTextRes(R.string.setting_offline_time);

		setLeftButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		wifiCheckBox = (CheckBoxPreference) findPreference("wifi_network_download_time_setting");

		if (ThemeManager.getInstance().isDayTheme()) {
			wifiCheckBox.setWidgetLayoutResource(R.layout.setting_checkbox);
		} else {
			wifiCheckBox
					.setWidgetLayoutResource(R.layout.night_setting_checkbox);
		}

		wifiCheckBox.setOnPreferenceClickListener(clickListener);

		for (int i : timeList) {
			TimePickerPreference timerPicker = new TimePickerPreference(this,
					"" + i);
			timerPicker.setTitle(getTimeSummary(i));
			timerPicker.setWidgetLayoutResource(0);
			timerPicker.setKey(TIME_KEY_PREFIX + i);
			timerPicker.setOrder(i);
			timerPicker.setOnPreferenceChangeListener(changeListener);
			timeCategory.addPreference(timerPicker);
		}

		addTimePreference = new Preference(this);
		addTimePreference.setLayoutResource(R.layout.settingpreference_bottom);
		addTimePreference.setTitle(R.string.add_offlinedownload_time);
		addTimePreference.setOrder(getNextOrder());
		addTimePreference.setKey("add_offlinedownload_time");

		addTimePreference.setOnPreferenceClickListener(clickListener);
		timeCategory.addPreference(addTimePreference);

		// Dependencies are set only after the rows are in the category, tying every time row and
		// the add row to the Wi-Fi checkbox so they are disabled while it is unchecked.
		for (int i : timeList) {
			timeCategory.findPreference(TIME_KEY_PREFIX + i).setDependency(
					"wifi_network_download_time_setting");
		}
		addTimePreference
				.setDependency("wifi_network_download_time_setting");
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in_highspeed,
				R.anim.push_right_out_highspeed);
	}

	private final static String LIST_KEY = "time_auto_download_list";
	private final static String TIME_KEY_PREFIX = "xg_offline_download_time_";

	ArrayList<Integer> timeList;

	PreferenceCategory timeCategory;

	CheckBoxPreference wifiCheckBox;

	Preference addTimePreference;

	HashSet<String> timeSet;

	/**
	 * Zero-pads to two digits for "HH:MM" strings, e.g. 7 becomes "07" while 12 stays "12".
	 */
	static String padTwoDigits(int i) {
		String s = "" + i;
		if (s.length() == 1) {
			s = '0' + s;
		}
		return s;
	}

	/**
	 * Handles two rows, matched by key: the Wi-Fi checkbox and the add-time row; any other key
	 * just returns true.
	 */
	private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(final Preference preference) {
			if (preference.getKey().equals(wifiCheckBox.getKey())) {
				FlurryHelper.logEventResourceParam(R.string.event_setting_offline_download_group,
						R.string.event_setting_offline_download_item,
						R.string.event_setting_offline_download_timer);

				for (int i : timeList) {
					TimePickerPreference timerPreference = (TimePickerPreference) findPreference(TIME_KEY_PREFIX
							+ i);
					String title = timerPreference.getTitle().toString();
					timerPreference.setTitle(title);
				}
				addTimePreference.setTitle(R.string.add_offlinedownload_time);

				// By the time this listener runs the checkbox has already toggled. Checking it
				// schedules every stored time and enables the boot receiver; unchecking cancels
				// each alarm by passing "-1".
				if (wifiCheckBox.isChecked()) {
					// if "on", set alarm
					for (int i : timeList) {
						setAlarm(OfflineDownloadTimeSettingActivity.this, getTimeSummary(i), i);
					}
					NetworkUtil.setBootReceiverEnabled(
							OfflineDownloadTimeSettingActivity.this, true);
					return true;
				} else {
					// if "off", cancel alarm
					for (int i : timeList) {
						setAlarm(OfflineDownloadTimeSettingActivity.this, "-1", i);
					}
					NetworkUtil.setBootReceiverEnabled(
							OfflineDownloadTimeSettingActivity.this, false);
					return true;
				}

			} else if (preference.getKey().equalsIgnoreCase(
					addTimePreference.getKey())) {

				// The picker opens in 24-hour mode at the current hour and one minute past the
				// current minute.
				final TimePicker timePicker = new TimePicker(
						OfflineDownloadTimeSettingActivity.this);
				timePicker.setIs24HourView(true);
				Time t = new Time();
				t.setToNow();
				timePicker.setCurrentHour(t.hour);
				timePicker.setCurrentMinute(t.minute + 1);

				new AlertDialog.Builder(OfflineDownloadTimeSettingActivity.this)
						.setView(timePicker)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										timePicker.clearFocus();

										// The new entry takes the id after the last one in
										// timeList, e.g. [1, 3] gives 4.
										int order = getNextOrder();

										String timeStr = padTwoDigits(timePicker
												.getCurrentHour())
												+ ":"
												+ padTwoDigits(timePicker
														.getCurrentMinute());

										// A time already in timeSet is refused with a message, and
										// nothing is stored or scheduled.
										if (timeSet.contains(timeStr)) {
											showDownloadSettingFailed();
										} else {
											timeSet.add(timeStr);
											ConfigPrefs.putConfigString(
													TIME_KEY_PREFIX
															+ order,
													timeStr,
													OfflineDownloadTimeSettingActivity.this);
											TimePickerPreference timePickerPreference = new TimePickerPreference(
													OfflineDownloadTimeSettingActivity.this,
													String.valueOf(order));
											timePickerPreference
													.setTitle(timeStr);
											timePickerPreference
													.setWidgetLayoutResource(0);
											timePickerPreference
													.setKey(TIME_KEY_PREFIX
															+ order);
											timePickerPreference
													.setOrder(order);
											// After the id is appended, the add row moves to order
											// + 1 so it stays below the new row.
											timeList.add(order);
											addTimePreference
													.setOrder(order + 1);

											timePickerPreference
													.setOnPreferenceChangeListener(changeListener);
											timeCategory.addPreference(timePickerPreference);
											applyPreferenceLayout(timePickerPreference);
											Preference preference = timeCategory
													.findPreference(TIME_KEY_PREFIX
															+ order);
											preference
													.setDependency("wifi_network_download_time_setting");

											setAlarm(
													OfflineDownloadTimeSettingActivity.this,
													timeStr, order);
										}
									}
								}).show();
			}
			return true;
		}
	};

	/**
	 * Runs when a time row is edited or cleared. The id comes from the key: substring(25) drops
	 * the 25-character TIME_KEY_PREFIX, so "xg_offline_download_time_3" yields "3". The old time
	 * is first taken out of timeSet and prefs; the new value then decides whether the row is
	 * rewritten, dropped, or dropped as a duplicate.
	 */
	Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String newTime = String.valueOf(newValue);
			String oldTime = preference.getKey().substring(25);
			String oldTimeStr = getTimeSummary(Integer.parseInt(oldTime));

			if (!TextUtils.isEmpty(oldTimeStr)) {
				timeSet.remove(oldTimeStr);
				if (!oldTime.equals("")) {
					ConfigPrefs.removeConfig(TIME_KEY_PREFIX + oldTime);
				}
			}

			// An empty or "-1" value deletes the entry; the cast to Integer makes remove look the
			// id up by value instead of treating it as an index.
			if (TextUtils.isEmpty(newTime) || "-1".equals(newTime)) {
				timeList.remove((Integer) Integer.parseInt(oldTime));
				timeCategory.removePreference(preference);
			} else {
				// A time already used by another entry drops this entry and cancels its alarm,
				// since its old time was already removed above.
				if (timeSet.contains(newTime)) {
					showDownloadSettingFailed();
					timeList.remove((Integer) Integer.parseInt(oldTime));
					timeCategory.removePreference(preference);
					setAlarm(OfflineDownloadTimeSettingActivity.this, "-1",
							Integer.parseInt(oldTime));
					return true;
				}

				preference.setTitle(newTime);
				if (!oldTime.equals("")) {
					timeSet.add(newTime);
					ConfigPrefs.putConfigString(TIME_KEY_PREFIX
							+ oldTime, newTime,
							OfflineDownloadTimeSettingActivity.this);
				}
			}

			// Reschedules under the same id; with an empty or "-1" value setAlarm cancels instead.
			setAlarm(OfflineDownloadTimeSettingActivity.this, newTime,
					Integer.parseInt(oldTime));

			return true;
		}
	};

	/**
	 * Re-arms every stored entry from prefs alone; an id whose time string is missing reads as
	 * empty, so its alarm is cancelled.
	 */
	public static void rescheduleAlarms(Context context) {
		String listStr = ConfigPrefs.getStringWithDefault(LIST_KEY, "", context);
		String[] array = listStr.split(";");
		StringBuffer alarmTime = new StringBuffer();
		for (String s : array) {
			if (!s.equals("")) {
				alarmTime.setLength(0);
				alarmTime.append(ConfigPrefs.getStringWithDefault(TIME_KEY_PREFIX
						+ s, "", context));
				setAlarm(context, alarmTime.toString(), Integer.parseInt(s));
				alarmTime.delete(0, alarmTime.length());
			}
		}
	}

	/**
	 * Cancels the alarm of each id listed under LIST_KEY; the stored times stay in prefs.
	 */
	public static void cancelAlarms(Context context) {
		String listStr = ConfigPrefs.getStringWithDefault(LIST_KEY, "", context);
		String[] array = listStr.split(";");
		StringBuffer buffer = new StringBuffer();
		for (String s : array) {
			if (!s.equals("")) {
				buffer.setLength(0);
				buffer.append(ConfigPrefs.getStringWithDefault(TIME_KEY_PREFIX
						+ s, "", context));
				setAlarm(context, "-1", Integer.parseInt(s));
				buffer.delete(0, buffer.length());
			}
		}
	}

	/**
	 * Returns 1 for an empty list, otherwise the last id plus one. New ids are only appended this
	 * way, so the last is the largest and ids stay distinct.
	 */
	final int getNextOrder() {
		if (timeList.size() == 0) {
			return 1;
		}
		return timeList.get(timeList.size() - 1) + 1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// save timeList to the config preferences
		StringBuffer buffer = new StringBuffer();
		for (int i : timeList) {
			buffer.append(i + ";");
		}
		ConfigPrefs.putConfigString(LIST_KEY, buffer.toString(), this);
		buffer.setLength(0);
	}

	/**
	 * Schedules or cancels the alarm for one id. The request code is the id, so a later call with
	 * the same id and an equal intent gets the same PendingIntent, and cancel or setRepeating
	 * affects that entry's alarm only.
	 */
	static void setAlarm(Context context, String newTime, int order) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intentToFire = new Intent(context,
				OfflineDownloadService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, order,
				intentToFire, 0);

		if (TextUtils.isEmpty(newTime) || "-1".equals(newTime)) {
			am.cancel(pendingIntent);
		} else {
			if (TextUtils.isEmpty(newTime)) {
				newTime = "00:00";
			}
			String[] splits = newTime.split(":");
			int hour = Integer.parseInt(splits[0]);
			int minute = Integer.parseInt(splits[1]);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);

			// If today's time has passed it moves a day ahead, e.g. at 21:30 a time of "07:05"
			// first fires tomorrow at 07:05, then repeats every 86,400,000 ms (24 hours).
			long triggerAtTime = calendar.getTimeInMillis();
			long now = System.currentTimeMillis();
			if (triggerAtTime - now < 0) {
				triggerAtTime += 3600 * 24 * 1000;
			}

			am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime,
					3600 * 24 * 1000, pendingIntent);
		}

	}

	/**
	 * Rebuilds timeList from LIST_KEY and fills timeSet with each id's stored time, skipping empty
	 * pieces from the split.
	 */
	private void loadTimes() {
		String tmp = ConfigPrefs.getStringWithDefault(LIST_KEY, "", this);
		String[] split = tmp.split(";");
		for (String s : split) {
			if (!s.equalsIgnoreCase("")) {
				timeList.add(Integer.parseInt(s));
				String timeStr = getTimeSummary(Integer.parseInt(s));
				if (!TextUtils.isEmpty(timeStr)) {
					timeSet.add(timeStr);
				}
			}
		}
	}

	/**
	 * Reads the stored "HH:MM" for an id.
	 */
	final String getTimeSummary(int index) {
		return ConfigPrefs.getConfigString(TIME_KEY_PREFIX + index, this);
	}
}
