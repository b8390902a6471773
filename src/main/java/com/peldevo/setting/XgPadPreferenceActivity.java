/*
 * Builds the settings screen: onCreate picks the pad or phone preference XML by screen type, wires
 * the preferences to one shared click listener and one change listener, starts a background thread
 * that measures the image cache, and attaches a sliding side menu. The cache size travels from
 * cacheSizeThread through SettingHandler into the static clearImageCachePref summary, which
 * ClearCacheTask also rewrites after clearing. Changes to the lock_screen and push_mode keys in
 * config.xml arrive through onSharedPreferenceChanged. Back navigation either starts the home
 * activity, flagging a font change against the baseline kept in currentFontMode, or returns
 * RESULT_OK to the caller.
 */
package com.peldevo.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.AboutUsActivity;
import com.peldevo.pad.activity.BasePreferenceActivity;
import com.peldevo.pad.activity.BasePreferenceMenuOpenedListener;
import com.peldevo.pad.activity.BasePreferenceMenuOpenListener;
import com.peldevo.pad.activity.BasePreferenceTouchListener;
import com.peldevo.pad.activity.HomeMobileActivity;
import com.peldevo.pad.activity.HomePadActivity;
import com.peldevo.pad.activity.ShareChannelManageCenterActivity;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.feedback.FeedbackListActivity;
import com.peldevo.pad.feedback.SendFeedbackActivity;
import com.peldevo.pad.push.FetchAlarmScheduler;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ReaderPopups;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.ShareChannelClickListener;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.update.UpdateHelper;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public class XgPadPreferenceActivity extends BasePreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	Preference aboutPref;
	Preference sharePref;
	Preference checkUpdatePref;
	Preference downloadManagerPref;
	Preference updateSettingPref;
	Preference advancedSettingPref;
	Preference slidingMenuSectionPref;
	Preference feedbackPref;

	Preference accountManagePref;

	ListPreference fontModePref;
	ListPreference readModePref;

	/**
	 * Static so ClearCacheTask and SettingHandler can reach it without an activity reference; it
	 * points at the preference of whichever instance last ran initPreferences.
	 */
	static Preference clearImageCachePref;
	/**
	 * Last known summary for the cache preference: reset to the placeholder in onCreate, replaced
	 * by SettingHandler once the size is measured, and reapplied whenever initPreferences runs
	 * again.
	 */
	static String cacheSizeSummary;

	private SlidingMenu slidingMenu;
	private ThemeManager themeManager;

	private int currentFontMode;

	/**
	 * Intent extra that decides where onBackPressed goes; it is read once in onCreate.
	 */
	private String fromSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		getPreferenceManager().setSharedPreferencesName("config.xml");

		if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
			addPreferencesFromResource(R.xml.xg_preference_pad);
		} else {
			addPreferencesFromResource(R.xml.xg_preference_phone);
		}

		themeManager = ThemeManager.getInstance();
		fromSource = getIntent().getStringExtra("from_source");
		// The placeholder must be set before initPreferences copies it into the summary, and the
		// thread starts only afterwards, so its measured result replaces the placeholder instead
		// of being overwritten by it.
		cacheSizeSummary = "计算中...";
		initPreferences();
		cacheSizeThread.start();

		// This is the same file name the PreferenceManager was pointed at, so toggles made on this
		// screen reach onSharedPreferenceChanged.
		getSharedPreferences("config.xml", 0)
				.registerOnSharedPreferenceChangeListener(this);

		SlidingMenu sm = new SlidingMenu(this);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindScrollScale(0f);
		sm.setBehindOffset(0);
		sm.setTouchModeAbove(1);
		sm.attachToActivity(this, 0);

		View v = LayoutInflater.from(this).inflate(R.layout.menu_account, null);
		if (v != null) {
			v.setOnTouchListener(new BasePreferenceTouchListener(this));
		}

		sm.setMenu(v);
		sm.setOnOpenListener(new BasePreferenceMenuOpenListener(this));
		sm.setOnOpenedListener(new BasePreferenceMenuOpenedListener(this));
		slidingMenu = sm;
	}

	/**
	 * Looks up every keyed preference, attaches the shared listeners, and refreshes summaries and
	 * widget layouts for the current theme. It runs from onCreate and again from applyTheme, so it
	 * must stay repeatable: it reassigns fields and listeners rather than adding to them.
	 */
	private void initPreferences() {
		setBannerTextRes(R.string.setting);
		setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		aboutPref = findPreference("about");
		aboutPref.setOnPreferenceClickListener(preferenceClickListener);

		sharePref = findPreference("share");
		sharePref.setOnPreferenceClickListener(preferenceClickListener);

		checkUpdatePref = findPreference("checkupdate");
		checkUpdatePref.setOnPreferenceClickListener(preferenceClickListener);

		slidingMenuSectionPref = findPreference("slidingmenu_sectionmgr");
		slidingMenuSectionPref
				.setOnPreferenceClickListener(preferenceClickListener);

		downloadManagerPref = findPreference("download_manager");
		downloadManagerPref
				.setOnPreferenceClickListener(preferenceClickListener);

		updateSettingPref = findPreference("update_setting");
		updateSettingPref
				.setOnPreferenceClickListener(preferenceClickListener);

		advancedSettingPref = findPreference("advanced_setting");
		advancedSettingPref
				.setOnPreferenceClickListener(preferenceClickListener);

		readModePref = (ListPreference) findPreference("read_mode");
		readModePref.setOnPreferenceChangeListener(preferenceChangeListener);
		// The stored value must be a decimal string such as "2"; anything non-numeric makes
		// parseInt throw here.
		int currentReadMode = Integer.parseInt(readModePref.getValue());
		applyReadMode(readModePref, currentReadMode);

		fontModePref = (ListPreference) findPreference("font_mode");
		fontModePref.setOnPreferenceChangeListener(preferenceChangeListener);
		// This is the baseline used on back to detect a font change. A re-run from applyTheme
		// keeps the value taken on the first run.
		currentFontMode = Integer.parseInt(fontModePref.getValue());
		applyFontMode(fontModePref, currentFontMode);

		clearImageCachePref = findPreference("clear_image_cache");
		clearImageCachePref
				.setOnPreferenceClickListener(preferenceClickListener);
		// Shows the placeholder on the first run, or the last measured size when re-run from
		// applyTheme.
		clearImageCachePref.setSummary(cacheSizeSummary);

		feedbackPref = findPreference("feedback");
		feedbackPref.setOnPreferenceClickListener(preferenceClickListener);

		accountManagePref = findPreference("account_manage");
		accountManagePref
				.setOnPreferenceClickListener(preferenceClickListener);

		// The push_mode preference gets a day or night checkbox widget layout, so a re-run after a
		// theme switch picks the other one.
		if (themeManager.isDayMode()) {
			findPreference("push_mode").setWidgetLayoutResource(
					R.layout.setting_checkbox);
		} else {
			findPreference("push_mode").setWidgetLayoutResource(
					R.layout.night_setting_checkbox);
		}
		applyPreferenceLayouts();
	}

	/**
	 * initPreferences re-reads the font preference into currentFontMode, so the value is saved
	 * first and restored afterwards. Example: the screen opens with font mode 0, the user picks 1,
	 * then switches theme. Without the restore the baseline would become 1, and onBackPressed
	 * would no longer flag the change.
	 */
	@Override
	public final void applyTheme() {
		int baselineFontMode = currentFontMode;
		super.applyTheme();
		initPreferences();
		currentFontMode = baselineFontMode;
	}

	/**
	 * For the home source, this starts the tablet or phone home activity and adds isFontChanged
	 * when the font value differs from the baseline, e.g. baseline 0 and current 1. Otherwise,
	 * when "from_detail" contains fromSource, it sets RESULT_OK for the caller. Every path
	 * finishes with the slide-out transition.
	 */
	@Override
	public void onBackPressed() {
		if (fromSource.equals("from_home")) {
			Intent goHome = new Intent();

			if (DeviceUtil.isTablet()) {
				goHome.setClass(this, HomePadActivity.class);
			} else {
				goHome.setClass(this, HomeMobileActivity.class);
			}

			if (Integer.parseInt(fontModePref.getValue()) != currentFontMode) {
				goHome.putExtra("isFontChanged", true);
			}

			startActivity(goHome);
		} else if ("from_detail".contains(fromSource)) {
			setResult(Activity.RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
	}

	/**
	 * Reacts to writes in config.xml: lock_screen reapplies the orientation. push_mode schedules
	 * the periodic fetch when turned on and cancels it when turned off, and a missing value counts
	 * as off.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs,
			String keyName) {
		// 屏幕锁定
		if (keyName.equals("lock_screen")) {
			applyOrientation();
		}

		if (keyName.equals("push_mode")) {
			if (prefs.getBoolean(keyName, false)) {
				FetchAlarmScheduler.scheduleFetch(this);
			} else {
				FetchAlarmScheduler.cancelFetch(this);
			}
		}
	}

	/**
	 * Called before the new value is saved. It updates the summary to match the new value and
	 * returns true so the change is persisted. ListPreference values arrive as strings, hence the
	 * parse.
	 */
	private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (preference == readModePref) {
				int newReadMode = Integer.parseInt((String) newValue);
				applyReadMode(preference, newReadMode);
			} else if (preference == fontModePref) {
				int newFontMode = Integer.parseInt((String) newValue);
				applyFontMode(preference, newFontMode);
			}
			return true;
		}
	};

	/**
	 * One listener serves all clickable preferences and dispatches by identity against the fields
	 * set in initPreferences; the night_mode key is skipped entirely. Returning false leaves the
	 * click unconsumed, so the framework's default handling still runs.
	 */
	private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (!preference.getKey().equalsIgnoreCase("night_mode")) {
				if (preference == aboutPref) {
					startActivity(new Intent(XgPadPreferenceActivity.this,
							AboutUsActivity.class));
					overridePendingTransition(R.anim.push_left_in_highspeed,
							R.anim.push_left_out_highspeed);
				} else if (preference == sharePref) {
					// Builds the share popup fresh on each click: it inflates the layout, themes
					// its background by screen size, hides three unused rows, and themes each icon
					// and row. It then shows the layout as a bottom dialog as wide as the fill
					// width.
					int windowWidth = ScreenLayoutHelper
							.getFillWidth(XgPadPreferenceActivity.this);
					ScreenLayoutHelper.getWrapSize();
					Activity activity = XgPadPreferenceActivity.this;
					View shareLayout = LayoutInflater.from(activity).inflate(
							R.layout.popup_section_share, null);

					TaskExecutor.prepareView(shareLayout);

					ThemeManager themeManager = ThemeManager.getInstance();
					if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
						// 平板大屏分享方式选择window
						themeManager.applyBackground(shareLayout,
								R.drawable.bg_sharechannel_xlarge);
					} else {
						themeManager.applyBackground(shareLayout,
								R.drawable.bg_sharechannel);
					}

					// 隐藏“预览”、“评分”、“发送到桌面”
					shareLayout.findViewById(R.id.section_preview_layout)
							.setVisibility(View.GONE);
					shareLayout.findViewById(R.id.section_score_layout)
							.setVisibility(View.GONE);
					shareLayout.findViewById(R.id.send_to_desk_layout)
							.setVisibility(View.GONE);

					themeManager
							.applyImage((ImageView) shareLayout
									.findViewById(R.id.cancel_icon),
									R.drawable.icon_cp_cancel);
					themeManager.applyImage((ImageView) shareLayout
							.findViewById(R.id.share_to_sina),
							R.drawable.sina_weibo);
					themeManager.applyImage((ImageView) shareLayout
							.findViewById(R.id.share_to_weixin),
							R.drawable.weixin);
					themeManager.applyImage((ImageView) shareLayout
							.findViewById(R.id.share_to_timeline),
							R.drawable.weixin_timeline);
					themeManager.applyImage(
							(ImageView) shareLayout
									.findViewById(R.id.share_to_qq),
							R.drawable.qq_weibo);

					themeManager.applyBackground(
							shareLayout.findViewById(R.id.share_to_sina),
							R.drawable.row_background);
					themeManager.applyBackground(
							shareLayout.findViewById(R.id.share_to_weixin),
							R.drawable.row_background);
					themeManager.applyBackground(
							shareLayout.findViewById(R.id.share_to_timeline),
							R.drawable.row_background);
					themeManager.applyBackground(
							shareLayout.findViewById(R.id.share_to_qq),
							R.drawable.row_background);
					themeManager.applyBackground(
							shareLayout.findViewById(R.id.cancel_layout),
							R.drawable.row_background);
					themeManager.applyBackground(
							shareLayout.findViewById(R.id.share_way_divider),
							R.drawable.sliding_item_line);

					Dialog shareDialog = ReaderPopups.createBottomDialog(
							activity, shareLayout, windowWidth, -2);
					Window window = shareDialog.getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					// On tablets the dialog's vertical offset is reset to 0 before the attributes
					// are written back.
					if (DeviceUtil.isTablet()) {
						lp.y = 0;
					}
					window.setAttributes(lp);

					// A single listener handles all five rows and is given the dialog they belong
					// to.
					ShareChannelClickListener shareChannelClickListener = new ShareChannelClickListener(
							activity, shareDialog);
					shareLayout.findViewById(R.id.share_to_sina)
							.setOnClickListener(shareChannelClickListener);
					shareLayout.findViewById(R.id.share_to_weixin)
							.setOnClickListener(shareChannelClickListener);
					shareLayout.findViewById(R.id.share_to_timeline)
							.setOnClickListener(shareChannelClickListener);
					shareLayout.findViewById(R.id.share_to_qq)
							.setOnClickListener(shareChannelClickListener);
					shareLayout.findViewById(R.id.cancel_layout)
							.setOnClickListener(shareChannelClickListener);
					shareDialog.show();
				} else if (preference == checkUpdatePref) {
					UpdateHelper.checkUpdateManually(XgPadPreferenceActivity.this);
				} else if (preference == downloadManagerPref) {
					Activity activity = XgPadPreferenceActivity.this;

					Intent intent = new Intent(activity,
							OfflineDownloadSettingActivity.class);
					intent.putExtra("from_home", false);
					activity.startActivity(intent);
					activity.overridePendingTransition(
							R.anim.push_left_in_highspeed,
							R.anim.push_left_out_highspeed);
				} else if (preference == updateSettingPref) {
					Activity activity = XgPadPreferenceActivity.this;
					activity.startActivity(new Intent(activity,
							UpdateSettingActivity.class));
					activity.overridePendingTransition(
							R.anim.push_left_in_highspeed,
							R.anim.push_left_out_highspeed);
				} else if (preference == advancedSettingPref) {
					Activity activity = XgPadPreferenceActivity.this;
					activity.startActivity(new Intent(activity,
							AdvancedSettingActivity.class));
					activity.overridePendingTransition(
							R.anim.push_left_in_highspeed,
							R.anim.push_left_out_highspeed);
				} else if (preference == slidingMenuSectionPref) {
					ActivityNavigator
							.openSectionManage(XgPadPreferenceActivity.this);
				} else if (preference == clearImageCachePref) {
					// Clearing starts only after the confirmation's OK button; the Cancel button
					// has no listener. The empty parameter array is ignored by
					// ClearCacheTask.doInBackground.
					DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int pos) {
							TaskExecutor.execute(
									new ClearCacheTask(
											XgPadPreferenceActivity.this),
									new String[0]);
						}
					};
					TaskExecutor
							.newDialogBuilder(XgPadPreferenceActivity.this)
							.setTitle(R.string.clear_image_cache)
							.setMessage(R.string.clear_description)
							.setPositiveButton(R.string.ok, okListener)
							.setNegativeButton(R.string.cancel, null).create()
							.show();
				} else if (preference == feedbackPref) {
					// A missing or empty feedback since-id (the default is "") counts as no
					// earlier feedback, so the user goes straight to composing one. Otherwise the
					// user goes to the feedback list.
					String feedbackId = ConfigPrefs.getStringWithDefault(
							"user_feedback_sinceid", "",
							XgPadPreferenceActivity.this);
					Activity activity = XgPadPreferenceActivity.this;
					boolean isFirstFeedback = TextUtils.isEmpty(feedbackId);
					Intent intent = new Intent();
					if (isFirstFeedback) {
						intent.setClass(activity, SendFeedbackActivity.class);
					} else {
						intent.setClass(activity, FeedbackListActivity.class);
					}
					activity.startActivity(intent);
					activity.overridePendingTransition(
							R.anim.push_left_in_highspeed,
							R.anim.push_left_out_highspeed);
				} else if (preference == accountManagePref) {
					Activity activity = XgPadPreferenceActivity.this;
					Intent intent = new Intent(activity,
							ShareChannelManageCenterActivity.class);
					intent.putExtra("isFromPreference", true);
					intent.putExtra("type", 4);
					activity.startActivity(intent);
					activity.overridePendingTransition(
							R.anim.push_left_in_highspeed,
							R.anim.push_left_out_highspeed);
				}
			}
			return false;
		}
	};

	/**
	 * Field initializers run before onCreate, so handler already exists when cacheSizeThread is
	 * started and posts to it.
	 */
	SettingHandler handler = new SettingHandler(this);

	/**
	 * Measures the image cache off the main thread and hands the size string to handler as a
	 * what=1 message, the only code SettingHandler acts on. Priority 10 lowers its scheduling
	 * priority below the default. It is started once from onCreate, since a Thread cannot be
	 * started twice.
	 */
	private Thread cacheSizeThread = new Thread(new Runnable() {
		@Override
		public final void run() {
			Process.setThreadPriority(10);
			String size = AppStorage
					.getImageCacheSize(XgPadPreferenceActivity.this);
			Message msg = Message.obtain();
			msg.obj = size;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	});

	/**
	 * Recreates the activity only when DeviceUtil.refreshPadFoneType returns true, so onCreate
	 * runs again and reselects the pad or phone preference XML.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (DeviceUtil.refreshPadFoneType(this)) {
			recreate();
		}
	}

	/**
	 * Maps stored read-mode values 0, 1 and 2 to summary strings; any other value leaves the
	 * summary unchanged. It is used both at setup and on change.
	 */
	static void applyReadMode(Preference preference, int readMode) {
		switch (readMode) {
		case 0:
			preference.setSummary(R.string.default_mode_summary);
			break;

		case 1:
			preference.setSummary(R.string.image_mode);
			break;

		case 2:
			preference.setSummary(R.string.text_mode);
			break;

		default:
			break;
		}
	}

	/**
	 * Sets the font summary. For mode 1 it also loads the bundled asset typeface the first time
	 * and stores it on App, so later calls reuse it. Any other value leaves the summary unchanged.
	 */
	static void applyFontMode(Preference preference, int fontMode) {
		switch (fontMode) {
		case 0:
			preference.setSummary(R.string.default_font);
			break;

		case 1:
			preference.setSummary(R.string.custom_font);

			if (App.getInstance().getDefaultFontface() == null) {
				Typeface newFontface = Typeface.createFromAsset(App
						.getInstance().getAssets(), "fonts/xg_font.ogg");
				App.getInstance().setDefaultFontface(newFontface);
			}
			break;

		default:
			break;
		}
	}

}
