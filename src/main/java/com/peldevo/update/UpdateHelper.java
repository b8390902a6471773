/*
 * Entry points for update checks, plus APK installation. checkUpdateOnce starts an automatic check
 * only while an App-wide flag is unset, and checkUpdateManually always starts one. installApk
 * opens the system installer only when the APK's signatures match the running package's
 * signatures, and deletes the file otherwise.
 */
package com.peldevo.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.Toast;

import com.peldevo.pad.base.App;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public final class UpdateHelper {
	
	/**
	 * 每次进入只检测一次新版本，检测到新版本后，自动提示用户
	 * @param activity 父Activity
	 */
	public static synchronized void checkUpdateOnce(Activity activity){
		Boolean bool = (Boolean)App.getInstance().get("AppUpgradeChecked");
		// The flag is set before the thread starts, so a failed check is not retried by later
		// calls.
		if(bool == null || bool == false){
			App.getInstance().put("AppUpgradeChecked", true);
			new UpdateChecker(activity, false).start();
		}
	}

	/**
	 * 手动检测新版本
	 * @param activity 父Activity
	 */
	public static synchronized void checkUpdateManually(Activity activity){
		Toast.makeText(activity, "正在检测更新...", Toast.LENGTH_SHORT).show();
		new UpdateChecker(activity, true).start();
	}
	
	/**
	 * 安装apk
	 */
	public static void installApk(File apkFile, Context context){
		// Deleting a mismatched file also stops startDownload from reusing it on the next attempt.
		if(!hasSameSignatures(apkFile, context)){
			apkFile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive"; 
		intent.setDataAndType(Uri.fromFile(apkFile), type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	private static boolean hasSameSignatures(File apkFile, Context context){
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(archive == null || archive.signatures == null || archive.signatures.length == 0){
			return false;
		}
		try{
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if(installed.signatures == null || installed.signatures.length == 0){
				return false;
			}
			// Comparing as sets ignores order and duplicates; the earlier checks have already
			// required both sides to be non-empty.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		}catch(PackageManager.NameNotFoundException e){
			return false;
		}
	}
	
}
