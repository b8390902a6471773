/*
 * Shows the progress of the offline download run by OfflineDownloadService. onCreate builds the
 * list and buttons, then starts and binds the service through applyOrientation, after a
 * confirmation dialog when Wi-Fi is off and nothing is running. Once bound, the binder supplies
 * the status text, the current item and the item list. A receiver for the four status actions is
 * registered only while the activity is resumed. handleStatus turns an action into text, progress
 * and list changes, and can close the screen when there is nothing to show.
 */
package com.peldevo.pad.offlinedownload;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public class OfflineDownloadDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the last list read from the binder. Each fetch replaces it rather than adding to it.
	 */
	private ArrayList sections;
	ListView listView;
	private SectionListAdapter adapter;
	private SlidingMenu slidingMenu;

	/**
	 * This stays null until onServiceConnected runs, so every use checks it first.
	 */
	OfflineDownloadBinder serviceBinder;
	private OfflineDownloadReceiver statusReceiver;
	private LocalBroadcastManager broadcastManager;
	private Button stopAllButton;
	private Button hideButton;
	private TextView statusText;
	private ProgressBar progressBar;

	/**
	 * True only when bindService succeeded. onDestroy unbinds only then, because the platform
	 * rejects unbinding a connection that was never bound.
	 */
	private boolean bound = false;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		// Replays the service's last broadcast action with autoClose false, so the screen catches
		// up on status it missed before binding without closing itself. It then scrolls the list
		// to the current item index.
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			serviceBinder = (OfflineDownloadBinder) service;

			handleStatus(serviceBinder.getStatusText(), false);

			if (listView != null) {
				listView.setSelection(serviceBinder.getProgress());
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * setTheme has to run before setContentView, so the translucent phone theme applies to the
	 * views as they are inflated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!DeviceUtil.isTablet()) {
			setTheme(R.style.Theme_NoTitleBarTranslucent);
		}

		setContentView(R.layout.offline_download_detail);

		Intent myIntent = getIntent();
		// The finishing notification opens this screen with isComplete set to true, and then the
		// activity closes at once instead of starting a new run.
		if (myIntent != null) {
			boolean isComplete = myIntent.getBooleanExtra("isComplete", false);
			if (isComplete) {
				finish();
				return;
			}

		}

		ScreenLayoutHelper.initScreenDimensions(this);

		stopAllButton = (Button) findViewById(R.id.odd_stopall);
		hideButton = (Button) findViewById(R.id.odd_hideview);

		statusText = (TextView) findViewById(R.id.odd_showdownloadprog);
		progressBar = (ProgressBar) findViewById(R.id.odd_showdownper);

		// The bar runs from 0 to 100 to match the whole percentages computed in handleStatus.
		progressBar.setMax(100);
		progressBar.setProgress(0);

		listView = (ListView) findViewById(R.id.odd_detaillist);

		//add for emptyview for listView
		View emptyView = findViewById(R.id.empy_view);
		// The empty view shows while the adapter has no rows, that is, until the first non-empty
		// list arrives.
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setText("收集数据...");
		emptyView.setBackgroundResource(R.drawable.offline_item_listviewbg);
		listView.setEmptyView(emptyView);

		if (DeviceUtil.isTablet()) {
			View v = findViewById(R.id.view_frame);
			v.setVisibility(View.GONE);
		}

		adapter = new SectionListAdapter(this);
		listView.setAdapter(adapter);

		stopAllButton.setOnClickListener(this);
		hideButton.setOnClickListener(this);

		// Confirming sets the static downloadConfirmed flag, which onStartCommand in the service
		// needs before it will run off Wi-Fi. Cancel closes the screen without ever starting the
		// service.
		if (!OfflineDownloadService.running && !NetworkUtil.isWifiConnected()) {
			TaskExecutor.getDialogBuilder(this).setTitle(R.string.offline_download_confirm).setMessage(R.string.offline_download_message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog, int which) {
							OfflineDownloadService.downloadConfirmed = true;
							applyOrientation();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();
		} else {
			applyOrientation();
		}

		// Only phones get the sliding menu.
		if (!DeviceUtil.isTablet()) {
			slidingMenu = createSlidingMenu();
		}
	}

	/**
	 * Binds only if startService reports a component. If binding fails, the screen closes, since
	 * it would have no source of status.
	 */
	final void applyOrientation() {
		Intent intent = new Intent();
		intent.setClass(OfflineDownloadDetailActivity.this, OfflineDownloadService.class);
		if (startService(intent) != null) {
			Intent bindIntent = new Intent(this, OfflineDownloadService.class);
			bound = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			if (!bound) {
				finish();
			}
		}
	}

	/**
	 * A new receiver is built on each resume and removed in onPause, so status broadcasts reach
	 * this screen only while it is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		broadcastManager = LocalBroadcastManager.getInstance(this);
		statusReceiver = new OfflineDownloadReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.peldevo.pad.offlinedownload.status.start");
		filter.addAction("com.peldevo.pad.offlinedownload.status.datainit");
		filter.addAction("com.peldevo.pad.offlinedownload.status.update");
		filter.addAction("com.peldevo.pad.offlinedownload.status.end");
		broadcastManager.registerReceiver(statusReceiver, filter);
		// Catches up on the status after returning to the screen. With autoClose true, an empty
		// item list closes the screen.
		if (serviceBinder != null) {
			handleStatus(serviceBinder.getStatusText(), true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// This pairs with the registration in onResume, which always creates broadcastManager and
		// statusReceiver first.
		broadcastManager.unregisterReceiver(statusReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (bound) {
			unbindService(serviceConnection);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Logs the analytics event on every tap, but cancels only when the binder exists and
		// reports isIdle().
		case R.id.odd_stopall:
			FlurryHelper.logEventResourceParam(R.string.event_sliding_way, R.string.event_sliding_click_item, R.string.event_sliding_click_cancel);
			if (serviceBinder != null && serviceBinder.isIdle()) {
				statusText.setText("正在终止离线下载...");
				serviceBinder.cancelAll();
			}
			break;

		case R.id.odd_hideview:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The adapter's per-row cancel icon calls this. Before binding it does nothing.
	 */
	public final void cancelSection(Section section) {
		if (serviceBinder != null) {
			serviceBinder.cancelSection(section);
		}
	}

	/**
	 * Null and unknown actions change nothing. autoClose is false from onServiceConnected and true
	 * from onResume. It decides whether an empty list closes the screen.
	 */
	void handleStatus(String action, boolean autoClose) {
		if (action != null) {
			if ("com.peldevo.pad.offlinedownload.status.start".equals(action)) {
				statusText.setText("开始离线下载");
			} else if ("com.peldevo.pad.offlinedownload.status.datainit".equals(action)) {
				statusText.setText("整理下载列表");
				refreshList(autoClose);
			} else if ("com.peldevo.pad.offlinedownload.status.update".equals(action)) {
				if (serviceBinder != null) {
					DownloadItem currentItem = serviceBinder.getCurrentItem();
					if (currentItem != null) {
						int percentage = 0;
						// A total of 0 leaves the percentage at 0. Multiplying before dividing
						// keeps integer precision: 3 processed of 8 gives 300 / 8 = 37.
						if (currentItem.total != 0) {
							percentage = currentItem.processed * 100 / currentItem.total;
						}
						progressBar.setProgress(percentage);
						// The position shown is 1-based, so getProgress 0 with a maximum of 5
						// reads "(1/5)".
						statusText.setText("(" + (serviceBinder.getProgress() + 1) + "/" + serviceBinder.getMaxProgress() + ") "
								+ DownloadStatusHelper.describeStatus(currentItem));
						refreshList(autoClose);
					}
				}
			} else if ("com.peldevo.pad.offlinedownload.status.end".equals(action)) {
				if (serviceBinder != null) {
					sections = serviceBinder.getItems();
					// Without autoClose the summary always shows. With autoClose, a null or empty
					// list closes the screen instead. stats[0] is the number put into the summary
					// text.
					if (!autoClose || (sections != null && sections.size() > 0)) {
						int[] stats = DownloadStatusHelper.countStatuses(sections);
						statusText.setText("离线下载结束，成功更新了 " + stats[0] + " 个频道");
						// Once the run has ended, the bar is hidden and the stop button disabled.
						progressBar.setVisibility(View.GONE);
						stopAllButton.setEnabled(false);
						refreshList(autoClose);
					} else {
						finish();
					}
				}
			}
		}
	}

	/**
	 * Pushes the binder's current list into the adapter. A null or empty list leaves the adapter
	 * unchanged, and closes the screen only when autoClose is true.
	 */
	private void refreshList(boolean autoClose) {
		if (serviceBinder != null) {
			sections = serviceBinder.getItems();
			if (sections != null && sections.size() > 0) {
				adapter.setSections(sections);
			} else {
				if (autoClose) {
					finish();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// On phones the slide-out animation is set right after finish, so it replaces the default
		// exit transition.
		finish();
		if (!DeviceUtil.isTablet()) {
			this.overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
		}
	}

	/**
	 * Reapplies the theme drawables to the banner, buttons, list and containers. The list divider
	 * is set only if the list view is found.
	 */
	@Override
	public final void applyTheme() {
		super.applyTheme();

		ThemeManager t = themeHelper;
		t.setViewBackground(this, R.id.common_banner, R.drawable.top_banner);
		t.setViewBackground(this, R.id.common_banner_divider_left, R.drawable.common_banner_btn_divider);
		t.setViewBackground(this, R.id.common_banner_divider_right, R.drawable.common_banner_btn_divider);
		t.setViewBackground(this, R.id.odd_stopall, R.drawable.bg_common_banner_btn);
		t.setViewBackground(this, R.id.odd_hideview, R.drawable.bg_common_banner_btn);

		t.setViewBackground(this, R.id.odd_alllayout, R.drawable.background);
		t.setViewBackground(this, R.id.odd_detaillist, R.drawable.offline_item_listviewbg);
		t.setViewBackground(this, R.id.empy_view, R.drawable.offline_item_listviewbg);
		t.setViewBackground(this, R.id.odd_containlayout, R.drawable.offlinedownbg);

		ListView lv = (ListView) findViewById(R.id.odd_detaillist);
		if (lv != null) {
			t.setListDivider(lv, R.drawable.divider);
		}
	}
}
