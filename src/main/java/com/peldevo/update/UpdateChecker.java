/*
 * Background thread that decides whether to query the server for a newer release, then reports
 * through UpdateHandler on the UI thread: message 0 carries the version info array, 1 means no
 * update, and 2 carries an error text. Message 0 leads back into showUpdateDialog, whose buttons
 * reach startDownload, RemindLaterListener or SkipVersionListener. startDownload reinstalls an APK
 * that is already saved or starts a FileDownloader. The static manualCheck flag is set by the
 * constructor and read by both run and fetchUpdateInfo.
 */
package com.peldevo.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Message;

import com.peldevo.pad.R;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.TaskExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateChecker extends Thread {
    private UpdateHandler handler;
    /**
     * The field is static, so all instances share it and each new checker overwrites it.
     */
    private static boolean manualCheck = false;
    
    public UpdateChecker(Activity activity, boolean bool){
    	handler = new UpdateHandler(activity);
    	manualCheck = bool;
    }
    
    @Override
    public final void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		String[] versionInfo = null;
		long lastUpdateNotifyTime = ConfigPrefs.getConfigLong("app_update_notify_time", App.getInstance());
		boolean notShowUpdateDialog = ConfigPrefs.getConfigFlag("not_show_update_dialog", App.getInstance());

		// This feeds the 24-hour test below: a reminder from 25 hours back gives 90,000,000 ms,
		// which is above 24*3600*1000 = 86,400,000, so an automatic check proceeds.
		long currentTime = System.currentTimeMillis();
		//如果是定时检查，且满足以下条件：没有选择不再提示；从没提醒过或者上次提醒时间已超过24小时
		//或者是手动检查
		if((!notShowUpdateDialog && (lastUpdateNotifyTime == 0
        		|| currentTime - lastUpdateNotifyTime > 24*3600*1000))
        		|| manualCheck){
			try {
				versionInfo = fetchUpdateInfo();
			}catch (BaseException e) {
				// Automatic checks fail silently; only manual ones show the exception message.
				if(manualCheck)handler.sendMessage(Message.obtain(handler, 2, e.getMessage()));
				return;
			}
			if(versionInfo != null){
				handler.sendMessage(Message.obtain(handler, 0, versionInfo));
			}else if(manualCheck){
				handler.sendMessage(Message.obtain(handler, 1));
			}
		}
		
		// Drops the handler reference once the checker finishes.
		handler = null;
	}
    
    protected static void showUpdateDialog(final Activity activity, final String[] versionInfo){
    	// The array order comes from fetchUpdateInfo: version, description, download URL, then
    	// size.
    	String versionNumber = versionInfo[0];
    	String description = versionInfo[1];
    	String downloadUrl = versionInfo[2];
    	String packageSize = versionInfo[3];
		
    	String msg = "";
    	if(versionNumber != null)                        msg = msg+"版本号："+versionNumber+"   ";
		if(packageSize != null)                          msg = msg+"文件大小："+packageSize;
		msg = msg+"\n"+description;
		AlertDialog dialog = TaskExecutor.createDialogBuilder(activity)
											.setTitle(R.string.app_has_update)
											.setMessage(msg)
											.setPositiveButton(R.string.update_now, new DownloadConfirmListener(downloadUrl, versionNumber))
											.setNeutralButton(R.string.donot_show, new SkipVersionListener(activity))
											.setNegativeButton(R.string.other_time, new RemindLaterListener(activity))
											.create();
		try{
			dialog.show();//显示失败时忽略
		}catch(Exception e){
		}
	}
    
    /**
	 * 开始下载文件
	 */
    protected static void startDownload(String downloadPage, String targetVersion){
		App context = App.getInstance();
		String saveDir = AppStorage.getApksDir(context);
		
		String saveFileName = ContentUtils.md5Hex(downloadPage)+"_"+targetVersion+".apk";//如果没有提供版本号，会导致文件名包含"null"字符串
		File file = new File(saveDir+saveFileName);
		// An APK already saved for the same URL and version is installed directly without
		// downloading again; its name is the URL's MD5 hex plus the version.
		if(file.exists()){
			UpdateHelper.installApk(file, context);
		}else{
			new FileDownloader(downloadPage, saveDir, saveFileName).start();
		}
	}
    
    /**
     * 访问服务器，获取已发布版本的信息，包括:
     * 版本号
     * 下载页面
     * 文件大小
     * 更新简报
     * @return String[0]-版本号，String[1]-更新简报，String[2]-Apk下载页面，String[3]-文件大小
     * @throws BaseException 
     */
    private static String[] fetchUpdateInfo() throws BaseException {
		String[] updateInfo = null;
		Map<Object, Object> params = new HashMap<Object, Object>();
		if(!manualCheck){//如果是手动检查，不进行如下参数添加
			params.put("updatetype", "2");
		}
		try{
			String result = HttpUtil.httpPostWithRetry("http://api.reader.example/i/views/version.json?key=YOUR_API_KEY", params);
			// A body that is exactly the quoted string "ok" means there is no newer release, and
			// updateInfo stays null.
			if(!"\"ok\"".equals(result)){
				JSONObject object = new JSONObject(result);
				String[] info = new String[4];
				info[0] = ContentUtils.getNonNullString(object, "version");
				info[1] = ContentUtils.getNonNullString(object, "description");
				// The field that supplies the download address depends on the running package
				// name.
				if(App.getInstance().getPackageName().equals("com.example.pad")){
					info[2] = ContentUtils.getNonNullString(object, "download_url");
				}else{
					info[2] = ContentUtils.getNonNullString(object, "backup_url");
				}
				info[3] = ContentUtils.getNonNullString(object, "package_size");
				
				if(info[2] != null)updateInfo = info;//若下载页面为空，则放弃本次更新，返回null，表示“无更新”
			}
		}catch(JSONException e){
		}
		// JSON parse failures fall through to here and are reported as no update.
		return updateInfo;
	}
}
