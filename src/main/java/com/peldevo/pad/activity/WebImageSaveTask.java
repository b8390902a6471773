/*
 * Saves the image under the viewer to the app's images directory as a new .jpg, with the save
 * button disabled and a cancellable dialog shown while it runs. saveImage tries up to three
 * sources in order and moves on only while the file is missing or empty. These are a download of
 * the decoded URL when the network is up, the cache file for the decoded URL, and then the cache
 * file for the URL as given. It returns the directory on success and null otherwise, and that
 * choice picks the toast.
 */
package com.peldevo.pad.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.IoUtils;
import com.peldevo.pad.util.NetworkUtil;

import java.io.File;

final class WebImageSaveTask extends AsyncTask<String, Void, String>
{
  Dialog progressDialog;
  final WebImageViewerActivity activity;

  WebImageSaveTask(WebImageViewerActivity activity)
  {
    this.activity = activity;
  }

  private String saveImage(String[] urls)
  {
    // Named from the current time in milliseconds, so two saves in the same millisecond share one
    // file name.
    String fileName = System.currentTimeMillis() + ".jpg";
    String imagesDir = AppStorage.getImagesDir(this.activity.getApplicationContext());
    File imageFile = new File(imagesDir, fileName);
    String imageUrl = ContentUtils.decodeProxyUrl(urls[0]);
    if (NetworkUtil.isNetworkConnected())
      HttpUtil.downloadToFile(imageUrl, imageFile);
    File cacheFile;
    // This fallback runs only when the download left no file or an empty one.
    if (!imageFile.exists() || imageFile.length() <= 0L)
    {
      cacheFile = ImageCache.getInstance().getCacheFile(imageUrl);
      if ((cacheFile.exists()) && (cacheFile.length() > 0L))
        IoUtils.copyFile(cacheFile, imageFile);
    }
    if (!imageFile.exists() || imageFile.length() <= 0L)
    {
      cacheFile = ImageCache.getInstance().getCacheFile(urls[0]);
      if ((cacheFile.exists()) && (cacheFile.length() > 0L))
        IoUtils.copyFile(cacheFile, imageFile);
    }
    // Existence alone decides success; the new file is then handed to the media scanner.
    if (imageFile.exists()){
      ActivityNavigator.scanMediaFile(this.activity, Uri.fromFile(imageFile));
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
    this.activity.dismissDialog(this.progressDialog);
    // Toast duration 0 is LENGTH_SHORT.
    if (result == null)
      Toast.makeText(this.activity, "保存图片失败，请重试！", 0).show();
    else
      Toast.makeText(this.activity, "图片已经保存到您的相册中", 0).show();
    this.activity.saveButton.setClickable(true);
  }

  /**
   * A cancelled AsyncTask skips onPostExecute, so the button has to be re-enabled here as well.
   */
  protected final void onCancelled()
  {
    this.activity.saveButton.setClickable(true);
  }

  protected final void onPreExecute()
  {
    // Disabled so a second save cannot start while this one runs.
    this.activity.saveButton.setClickable(false);
    this.progressDialog = this.activity.showProgressDialog("保存中...", new DialogInterface.OnCancelListener()
    {
      public final void onCancel(DialogInterface dialog)
      {
        WebImageSaveTask.this.cancel(true);
      }
    });
  }
}
