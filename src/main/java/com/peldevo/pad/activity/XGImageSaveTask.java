/*
 * Saves the image to the app's images directory as a new .jpg, behind a cancellable dialog and
 * with the save button disabled meanwhile. The activity is held through a WeakReference, so each
 * UI step checks for null and skips its work once the activity is gone. The background part uses
 * the App instance for the directory instead. The file is copied from the image cache: the proxy
 * URL's entry when that URL could be downloaded, and the raw URL's entry otherwise.
 */
package com.peldevo.pad.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.IoUtils;
import com.peldevo.pad.util.NetworkUtil;

import java.io.File;
import java.lang.ref.WeakReference;

final class XGImageSaveTask extends AsyncTask<String, Void, String>
{
  private WeakReference<XGImageViewActivity> activityRef;
  Dialog progressDialog;

  public XGImageSaveTask(XGImageViewActivity activity)
  {
    this.activityRef = new WeakReference(activity);
  }

  private String saveImage(String[] urls)
  {
	  String fileName = System.currentTimeMillis() + ".jpg";
	  String imagesDir =  AppStorage.getImagesDir(App.getInstance());
    File imageFile = new File(imagesDir, fileName);
    
    String proxyUrl = ContentUtils.buildProxyImageUrl(urls[0]);
    
    File icacheFile;
    // Offline, the short-circuit skips the download entirely; when downloadIfMissing returns
    // false, the cache entry for the raw URL is used instead.
    if (!NetworkUtil.isNetworkConnected() || !HttpUtil.downloadIfMissing(proxyUrl))
    	icacheFile = ImageCache.getInstance().getCacheFile(urls[0]);
    else
  	  icacheFile = ImageCache.getInstance().getCacheFile(proxyUrl);

    // Only a non-empty cache file is copied into the new file.
    if ((icacheFile.exists()) && (icacheFile.length() > 0L))
        IoUtils.copyFile(icacheFile, imageFile);
    
    if (imageFile.exists()){
    	XGImageViewActivity activity = this.activityRef.get();
    	// Scanning is skipped when the activity is gone, but the directory is still returned as a
    	// success.
    	if (activity != null)
    		ActivityNavigator.scanMediaFile(activity, Uri.fromFile(imageFile));
    	return imagesDir;
    }
    return null;
  }

  protected final String doInBackground(String[] params)
  {
    return saveImage(params);
  }

  protected final void onPostExecute(String result)
  {
    XGImageViewActivity activity = activityRef.get();
    if (activity != null)
    {
      activity.dismissDialog(this.progressDialog);
      if (result == null)
        ActivityNavigator.showToastText("保存图片失败，请重试！", activity);
      else
        ActivityNavigator.showToastText("图片已经保存到您的相册中", activity);
      activity.saveButton.setClickable(true);
    }
  }

  protected final void onCancelled()
  {
    XGImageViewActivity activity = activityRef.get();
    if (activity != null)
      activity.saveButton.setClickable(true);
  }

  protected final void onPreExecute()
  {
    XGImageViewActivity activity = activityRef.get();
    // If the activity is already gone, no dialog is shown and the button is left alone, yet
    // doInBackground still runs.
    if (activity != null)
    {
      activity.saveButton.setClickable(false);
      this.progressDialog = activity.showProgressDialog("保存中...", new DialogInterface.OnCancelListener()
      {
        public final void onCancel(DialogInterface dialog)
        {
          XGImageSaveTask.this.cancel(true);
        }
      });
    }
  }
}
