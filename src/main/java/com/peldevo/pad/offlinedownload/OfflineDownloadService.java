/*
 * Runs the offline download in the background and relays its progress. onStartCommand stops the
 * service off Wi-Fi unless the user confirmed; otherwise it makes the service the listener of the
 * shared OfflineDownloader and starts the download through the binder. The listener callbacks
 * store the current item, index and total on the binder. They also send local broadcasts carrying
 * one of four status actions, and the binder keeps the latest one for clients that bind late. A
 * notification shows progress and the final summary. At the end the static flags are reset and the
 * service stops itself.
 */
package com.peldevo.pad.offlinedownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.manager.NetworkChangeListener;
import com.peldevo.pad.activity.manager.NetworkMonitor;
import com.peldevo.pad.util.NetworkUtil;

import java.util.ArrayList;

public class OfflineDownloadService extends Service implements OfflineDownloadListener {

	NetworkMonitor networkMonitor;

	/**
	 * The detail activity reads this to decide whether to ask for confirmation. onEnd sets it back
	 * to false.
	 */
	public static boolean running = false;

	/**
	 * Set by the activity's confirm dialog. It lets a run start, and keep going after a network
	 * change, without Wi-Fi. onEnd clears it, so each run asks again.
	 */
	public static boolean downloadConfirmed = false;

	RemoteViews progressView;
	RemoteViews finishView;
	OfflineDownloader downloader;

	private NotificationManager notificationManager;

	Notification notification;

	Context context = this;

	@Override
	public void onCreate() {
		super.onCreate();

		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY keeps the system from restarting a service that stopped itself here.
		if (!NetworkUtil.isWifiConnected() && !downloadConfirmed) {
			stopSelf();
			return START_NOT_STICKY;
		}

		// The downloader is a shared instance, and setting the listener routes all of its
		// callbacks to this service.
		downloader = OfflineDownloader.getInstance();
		downloader.setListener(this);
		if (downloadConfirmed) {
			downloader.requestStop();
		}

		binder.startDownload();

		return super.onStartCommand(intent, START_NOT_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One binder per service instance is handed to every client, and it carries the shared
	 * progress state.
	 */
	OfflineDownloadBinder binder = new OfflineDownloadBinder(this);

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * Returning true makes the platform call onRebind when a client binds again after every client
	 * has unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	/**
	 * The downloader calls this when a run begins. It installs a network listener that cancels
	 * everything when the network is neither Wi-Fi nor Ethernet, unless the run was confirmed.
	 */
	@Override
	public final void onStart() {
		networkMonitor = NetworkMonitor.getInstance();
		networkMonitor.setListener(new NetworkChangeListener() {
			@Override
			public final void onNetworkTypeChanged(int networkType) {
				boolean available = (networkType == ConnectivityManager.TYPE_WIFI || networkType == ConnectivityManager.TYPE_ETHERNET);
				if (!available && !downloadConfirmed) {
					binder.cancelAll();
				}
			}
		});

		broadcastStatus("com.peldevo.pad.offlinedownload.status.start");
	}

	/**
	 * The end action is broadcast before the null check, so clients learn the run is over even
	 * with no item list. A null list returns before the summary, the flag reset and stopSelf.
	 */
	@Override
	public final void onEnd() {
		broadcastStatus("com.peldevo.pad.offlinedownload.status.end");

		ArrayList items = binder.getItems();
		if (items == null) {
			return;
		}

		int[] stats = DownloadStatusHelper.countStatuses(items);

		String message = "离线下载结束，成功更新了 " + stats[0] + " 个频道";
		showNotification(message, 0, true);
		running = false;
		downloadConfirmed = false;

		this.stopSelf();
	}

	/**
	 * The item and index are stored on the binder before the broadcast, so anything reading the
	 * binder after the update action sees the new values.
	 */
	@Override
	public final void onImageIndex(DownloadItem item, int idx) {
		String status = "开始下载 : " + item.section.getTitle() + " 状态: " + DownloadStatusHelper.statusName(item.status);
		binder.currentItem = item;
		binder.progressValue = idx;
		broadcastStatus("com.peldevo.pad.offlinedownload.status.update");
	}

	@Override
	public final void onItemUpdate(DownloadItem item) {
		String status = "下载结束 : " + item.section.getTitle() + " 图片数量：" + item.total + " 状态: " + DownloadStatusHelper.statusName(item.status);
		broadcastStatus("com.peldevo.pad.offlinedownload.status.update");
	}

	/**
	 * Counts calls to onItemStatus between notification refreshes.
	 */
	private int updateCounter = 0;

	@Override
	public final void onItemStatus(DownloadItem item, boolean isFinish) {
		String status = "下载进行中。。。 : " + item.section.getTitle() + " 图片数量：" + item.total + " 状态: " + DownloadStatusHelper.statusName(item.status) + " 下载数量："
				+ item.processed;

		// only refresh every few updates, or when the item is done
		if (updateCounter == 8 || isFinish) {
			// With the counter starting at 0, calls 1 to 8 only raise it. Call 9 sees 8,
			// broadcasts, resets and ends at 1. After that it broadcasts on every eighth call (17,
			// 25, and so on), plus every call with isFinish set.
			broadcastStatus("com.peldevo.pad.offlinedownload.status.update");
			updateCounter = 0;

			DownloadItem currentItem = binder.getCurrentItem();
			int percentage = 0;
			// For example, 50 processed of 200 gives 5000 / 200 = 25 percent. A total of 0 stays
			// at 0.
			if (currentItem.total != 0) {
				percentage = currentItem.processed * 100 / currentItem.total;
			}
			String message = "(" + (binder.getProgress() + 1) + "/" + binder.getMaxProgress() + ") " + DownloadStatusHelper.describeStatus(currentItem);
			showNotification(message, percentage, false);
		}

		updateCounter++;
	}

	/**
	 * The total becomes the binder's maximum, the denominator of the "(n/total)" label.
	 */
	@Override
	public final void onItemCount(int total) {
		broadcastStatus("com.peldevo.pad.offlinedownload.status.datainit");
		binder.maxProgress = total;
	}

	/**
	 * Besides broadcasting, this stores the action as the binder's status text, which the activity
	 * replays through getStatusText when it binds or resumes.
	 */
	private void broadcastStatus(String status) {
		Intent statusIntent = new Intent(status);
		statusIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.sendBroadcast(statusIntent);
		binder.statusText = status;
	}

	/**
	 * Builds the notification with both the progress and the finish layouts. Tapping it opens the
	 * detail activity. showNotification does nothing until this has run, because of its null
	 * check.
	 */
	final void createNotification() {
		notification = new Notification(R.drawable.offline_notifyicon_ing, "Acme离线下载", System.currentTimeMillis());
		progressView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.offline_download_notification);
		finishView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.offline_download_notification_finish);
		notification.contentView = progressView;

		Intent tempIntent = new Intent(context, OfflineDownloadDetailActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, tempIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
	}

	/**
	 * In progress, it fills the progress layout and keeps the service in the foreground with an
	 * ongoing notification. On finishing, it leaves the foreground, which removes that
	 * notification, switches to the finish layout with auto-cancel, and posts it under a different
	 * id so it stays after stopSelf.
	 */
	private void showNotification(String message, int percentage, boolean isfinishing) {
		if (notification == null) {
			return;
		}
		if (notification.contentView == null) {
			return;
		}
		if (!isfinishing) {
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.icon = R.drawable.offline_notifyicon_ing;
			notification.contentView = progressView;
			notification.contentView.setTextViewText(R.id.odd_notification_text, message);
			notification.contentView.setTextViewText(R.id.odd_notification_pertext, percentage + "%");
			notification.contentView.setProgressBar(R.id.odd_notification_per, 100, percentage, false);

			notification.when = System.currentTimeMillis();

			try {
				// The same id is used on every call, so repeated calls update one notification.
				startForeground(R.drawable.offline_notifyicon_ing, notification);
			} catch (IndexOutOfBoundsException e) {
			}
		} else {
			this.stopForeground(true);

			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.offline_notifyicon;
			notification.contentView = finishView;
			notification.contentView.setTextViewText(R.id.odd_notification_text_finish, message);

			Intent tempIntent = new Intent(context, OfflineDownloadDetailActivity.class);
			// isComplete makes the detail activity close as soon as it opens.
			tempIntent.putExtra("isComplete", true);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, tempIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			notification.when = System.currentTimeMillis();

			notificationManager.notify(R.drawable.offlinedown_bg, notification);
		}
	}
}
