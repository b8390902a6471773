/*
 * Dialog button handler that passes the stored download URL and version to
 * UpdateChecker.startDownload when the user confirms the update.
 */
package com.peldevo.update;

import android.content.DialogInterface;

final class DownloadConfirmListener implements DialogInterface.OnClickListener{
	private final String downloadUrl;
	private final String version;
	
	DownloadConfirmListener(String downloadUrl, String version){
		this.downloadUrl = downloadUrl;
		this.version = version;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		UpdateChecker.startDownload(downloadUrl, version);
	}
}
