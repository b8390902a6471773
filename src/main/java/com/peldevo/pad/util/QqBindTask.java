/*
 * Binds a section for a QQ login off the UI thread. onPreExecute shows a cancellable progress
 * dialog, doInBackground fetches the section through AccountApi, and onPostExecute dismisses the
 * dialog and reports the result. On success the section is saved and the item is shared at once
 * through a QQ_ZONE channel.
 */
package com.peldevo.pad.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.api.AccountApi;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.model.ShareChannel.ShareType;

final class QqBindTask extends AsyncTask {
	String openId;
	Item item;
	String accessToken;
	Dialog progressDialog = null;
	SectionType sectionType;
	BaseActivity activity;
	BaseException exception = null;

	public QqBindTask(String accessToken, String openId, SectionType sectionType, Item item, BaseActivity activity) {
		this.accessToken = accessToken;
		this.activity = activity;
		this.sectionType = sectionType;
		this.openId = openId;
		this.item = item;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return  AccountApi.fetchTencentSection(accessToken, openId);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Section section = (Section) result;
		ActivityNavigator.dismissDialog(progressDialog);
		if (exception != null) {
			Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (section == null) {
			ActivityNavigator.showToast(R.string.signin_failed, activity);
		} else {
			SectionAuth.saveSection(section);
			ShareChannel qqZoneChannel = new ShareChannel();
			qqZoneChannel.shareType = ShareType.QQ_ZONE;
			qqZoneChannel.section = section;
			ShareUtil.shareItemTo(activity, qqZoneChannel, item, 0); //绑定成功后立即分享到QQ空间
			ActivityNavigator.showToast(R.string.account_bind_success, activity);
		}
	}

	@Override
	protected final void onPreExecute() {
		progressDialog = ActivityNavigator.showProgressDialog("绑定中...", activity, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the task; AsyncTask then calls onCancelled instead
				// of onPostExecute.
				cancel(true);
			}
		});
	}
}
