/*
 * Receives the outcome of a Weibo authorization for ShareChannelManageCenterActivity. A returned
 * access_token goes to bindAccount, which TencentAuthListener also uses. bindAccount creates the
 * account section through SectionFactory on a background thread. Back on the UI thread it saves
 * the section, adds it to SectionManager and refreshes the activity's channel list. Cancel clears
 * the activity's ssoHandler, and the two error callbacks only show a toast.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.SectionAuth;

/**
 * Weibo SSO callback of the share channel manager: the token binds a Sina account section.
 */
public final class ShareWeiboAuthListener implements com.weibo.sdk.android.WeiboAuthListener {

	final ShareChannelManageCenterActivity activity;

	public ShareWeiboAuthListener(ShareChannelManageCenterActivity activity) {
		this.activity = activity;
	}

	public void onCancel() {
		activity.ssoHandler = null;
	}

	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		// A bundle without access_token counts as a failure, and nothing is bound.
		if (token == null) {
			ActivityNavigator.showToastText("授权失败，请重试！", activity);
		} else {
			bindAccount(activity, SectionType.SINA, token, null);
		}
	}

	public void onWeiboException(com.weibo.sdk.android.WeiboException exception) {
		ActivityNavigator.showToastText("授权失败，请重试！", activity);
	}

	public void onError(com.weibo.sdk.android.WeiboDialogError error) {
		ActivityNavigator.showToastText("授权失败，请重试！", activity);
	}

	/**
	 * Adds the account section off the UI thread, then stores it, adds it to the section list and
	 * refreshes the channel list.
	 */
	static void bindAccount(final ShareChannelManageCenterActivity activity, final SectionType type,
			final String token, final String secret) {
		new AsyncTask<Object, Object, Section>() {
			// Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards
			// on the UI thread, so this field carries the error across threads.
			BaseException exception;

			@Override
			protected Section doInBackground(Object... params) {
				try {
					return SectionFactory.addAccount(type, token, secret);
				} catch (BaseException e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Section section) {
				// A caught exception takes precedence. A null section without an exception means
				// addAccount returned nothing.
				if (exception != null) {
					activity.showToast(exception.getMessage());
				} else if (section == null) {
					activity.showToast(R.string.signin_failed);
				} else {
					section.setToUpdate(true);
					SectionAuth.saveSection(section);
					SectionManager.getInstance().addSection(section);
					activity.channelAdapter.notifyDataSetChanged();
					activity.showToast(R.string.account_bind_success);
				}
			}
		}.execute();
	}
}
