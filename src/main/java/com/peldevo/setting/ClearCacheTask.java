/*
 * Clears the image cache on a background thread while a non-cancelable progress dialog is shown,
 * then reports success to the settings activity and rewrites its static cache-size summary with a
 * freshly measured size. The constructor builds the dialog that onPreExecute shows and
 * onPostExecute dismisses.
 */
package com.peldevo.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import com.peldevo.pad.R;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.util.ThemeManager;

final class ClearCacheTask extends AsyncTask {
	private final XgPadPreferenceActivity activity;
	ProgressDialog progressDialog;

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressDialog.setCancelable(false);
		progressDialog.setMessage(this.activity.getResources().getString(R.string.clearing_cache));
		progressDialog.show();
	}

	@Override
	protected final Object doInBackground(Object... params) {
		ImageCache.getInstance().release();
		AppStorage.clearImageCache(this.activity);
		AppStorage.removeStaleSectionFiles();
		return true;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((Boolean)result);
		this.progressDialog.dismiss();
		this.activity.showClearSuccess();
		XgPadPreferenceActivity.clearImageCachePref.setSummary(
				"当前缓存大小为：" + AppStorage.getImageCacheSize(this.activity));
	}

	ClearCacheTask(XgPadPreferenceActivity activity) {
		super();
		this.activity = activity;

		// ProgressDialog's theme constructor and the Holo themes exist only from API 11, so older
		// devices get the default-styled dialog. Newer ones follow the day or night mode.
		if (Build.VERSION.SDK_INT < 11) {
			progressDialog =  new ProgressDialog(activity);
		} else {
	        if(ThemeManager.getInstance().isDayMode()) {
	        	progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
	        } else {
	        	progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
	        }
		}
	}
}
