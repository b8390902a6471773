/*
 * Background thread that streams a URL into a timestamp-named temp file under saveDir, holding a
 * partial wake lock and refreshing a progress notification as bytes arrive. On success it cancels
 * the notification, renames the file to saveDir+fileName and passes it to UpdateHelper.installApk.
 * On any exception it deletes the temp file, cancels the notification and skips installing. The
 * notifier is created lazily by whichever path first needs it.
 */
package com.peldevo.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.HomeMobileActivity;
import com.peldevo.pad.activity.HomePadActivity;
import com.peldevo.pad.base.App;
import com.peldevo.pad.util.DeviceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloader extends Thread {
	private String saveDir;
	private String downloadUrl;
	private String fileName;
	private Context context;
	private UpdateNotifier notifier;
	/**
	 * Starts at 0, so the first updateNotification call always posts.
	 */
	private long lastNotifyTime;
	private String tempFilePath;
	/**
	 * Holds -1 when the response has no Content-Length, which makes the progress bar
	 * indeterminate.
	 */
	private int totalBytes;
	private int downloadedBytes = 0;
	
	public FileDownloader(String url, String saveDir, String fileName) {
		this.downloadUrl = url;
		this.context = App.getInstance();
		this.saveDir = saveDir;
		this.fileName = fileName;
		// saveDir must end with a separator, since paths are built by plain concatenation.
		this.tempFilePath = saveDir+System.currentTimeMillis();
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		InputStream inputStream = null;
		FileOutputStream fos = null;
		PowerManager.WakeLock wakeLock = null;
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadThread");
			wakeLock.acquire();
			// Posts an initial notification before connecting, while both counts are still 0.
			updateNotification();
			URL url = new URL(downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			//这里对apk文件的下载不自动解压缩
			connection.setRequestProperty("Accept-Encoding", "identity");
			totalBytes = connection.getContentLength();
			inputStream = connection.getInputStream();

			File tempFile = new File(tempFilePath);
			if(!tempFile.exists())tempFile.createNewFile();
			fos = new FileOutputStream(tempFile);
			byte[] buffer = new byte[4096];
			int len;
			while ((len=inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				downloadedBytes += len;
				updateNotification();
			}
				
			if(notifier == null)notifier = new UpdateNotifier(context);
			notifier.cancelNotification();
		} catch (Exception ex) {
			File tempFile = new File(tempFilePath);
			
			//如果文件已经存在，删除文件
			if(tempFile.exists()){
				tempFile.delete();
			}
			
			if(notifier == null)notifier = new UpdateNotifier(context);
			notifier.cancelNotification();
			// Returning skips the rename and install, while finally still closes the streams and
			// releases the wake lock.
			return;
		} finally {
			if (fos != null){
				try {
					fos.close();
				} catch (IOException ex) {}
			}
			if (inputStream != null){
				try {
					inputStream.close();
				} catch (IOException ex) {}
			}
			if(wakeLock != null)wakeLock.release();
		}
		
		//文件重命名
		File tempFile = new File(tempFilePath);
		File apkFile = new File(saveDir+fileName);
		// This runs after finally has released the wake lock; a failed rename leaves the temp file
		// in place and skips installing.
		if(tempFile.exists() && tempFile.renameTo(apkFile)){
			UpdateHelper.installApk(apkFile, context);
		}
	}
    
	private void updateNotification(){
		if(notifier == null)notifier = new UpdateNotifier(context);
		
		long currentTime = System.currentTimeMillis();
		// 为了避免刷新通知太过于频繁，引起notification UI卡顿，设置间隔时间1.5秒
		if(currentTime - lastNotifyTime > 1500){
			lastNotifyTime = currentTime;
			
			int downloaded = downloadedBytes;
			int total = totalBytes;
			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			RemoteViews views = new RemoteViews(notifier.context.getPackageName(), R.layout.status_bar_ongoing_event_progress_bar);
			views.setTextViewText(R.id.title, notifier.context.getString(R.string.updating_app));
			// 总大小未知时显示不确定进度
			views.setProgressBar(R.id.progress_bar, total, downloaded, total == -1);
			// The 100L multiplier makes the product long, so 30,000,000 of 60,000,000 bytes gives
			// 3,000,000,000 / 60,000,000 = 50 without int overflow; an unknown or zero total shows
			// empty text.
			long totalLong = total;
			views.setTextViewText(R.id.progress_text, totalLong <= 0 ? "" : downloaded * 100L / totalLong + "%");
			notification.contentView = views;
			Intent intent = new Intent(notifier.context, DeviceUtil.isTablet() ? HomePadActivity.class : HomeMobileActivity.class);
			notification.contentIntent = PendingIntent.getActivity(notifier.context, 0, intent, 0);
			// ID 1 matches UpdateNotifier.cancelNotification, and each call replaces the same
			// notification.
			notifier.notificationManager.notify(1, notification);
		}
	}
}
